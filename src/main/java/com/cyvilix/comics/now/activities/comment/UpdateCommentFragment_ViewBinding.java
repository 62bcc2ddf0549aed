/*
 * Connects UpdateCommentFragment to its inflated layout through required lookups, so a missing id
 * or a view of the wrong type throws rather than leaving a field null. unbind() may run only once
 * per binding; a second call finds target cleared and throws IllegalStateException.
 */
package com.cyvilix.comics.now.activities.comment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvilix.comics.now.R;

/**
 * Wires the fragment's view fields and its two click handlers to the inflated layout, and unbind()
 * undoes all of it.
 */
public class UpdateCommentFragment_ViewBinding implements Unbinder {
    private UpdateCommentFragment target;

    /**
     * Held so that unbind() can take the click listeners off these two views.
     */
    private View emptyRefreshView;
    private View feedbackView;

    public UpdateCommentFragment_ViewBinding(final UpdateCommentFragment target, View source) {
        this.target = target;

        // The description string names this member in the exception thrown when the id is absent
        // from source.
        target.vEmpty = Utils.findRequiredView(source, R.id.ll_empty, "field 'vEmpty'");
        target.vFeedBack = Utils.findRequiredView(source, R.id.ll_feedback, "field 'vFeedBack'");
        target.srlContainer = Utils.findRequiredViewAsType(source, R.id.srl_container, "field 'srlContainer'", SwipeRefreshLayout.class);
        target.rvComment = Utils.findRequiredViewAsType(source, R.id.rv_container, "field 'rvComment'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.tv_empty_refresh, "method 'reload'");
        emptyRefreshView = view;
        // This listener captures target, so the view keeps the fragment reachable until unbind() clears
        // it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // The debouncing listener ignores further clicks until this one has been handled,
                // so a fast double tap calls reload() only once.
                target.reload();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_feedback, "method 'feedback'");
        feedbackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.feedback();
            }
        });
    }

    @Override
    public void unbind() {
        UpdateCommentFragment t = target;
        if (t == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target before anything else makes a repeated call fail at the check above.
        target = null;

        t.vEmpty = null;
        t.vFeedBack = null;
        t.srlContainer = null;
        t.rvComment = null;

        // Detaching the listeners releases the fragment they capture.
        emptyRefreshView.setOnClickListener(null);
        emptyRefreshView = null;
        feedbackView.setOnClickListener(null);
        feedbackView = null;
    }
}
