/*
 * Connects UpdatedFragment to its layout: the constructor looks up seven views into the fragment's
 * fields and attaches click listeners for search, refresh and feedback, and unbind reverses both.
 * unbind works once per binding, since it throws when target is already null.
 */
package com.cyvilix.comics.now.fragments.update;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvilix.comics.now.R;

public class UpdatedFragment_ViewBinding implements Unbinder {

    private UpdatedFragment target;

    /**
     * Each lookup fails with the quoted field or method description if the id is missing from
     * source or has the wrong type.
     */
    public UpdatedFragment_ViewBinding(final UpdatedFragment target, View source) {
        this.target = target;

        target.vRoot = Utils.findRequiredView(source, R.id.rl_root, "field 'vRoot'");
        target.llHeader = Utils.findRequiredViewAsType(source, R.id.ll_header, "field 'llHeader'", LinearLayout.class);
        target.rvWeekDay = Utils.findRequiredViewAsType(source, R.id.rv_week_day, "field 'rvWeekDay'", RecyclerView.class);
        target.srlContainer =
                Utils.findRequiredViewAsType(source, R.id.srl_container, "field 'srlContainer'", SwipeRefreshLayout.class);
        target.rvContainer =
                Utils.findRequiredViewAsType(source, R.id.rv_container, "field 'rvContainer'", RecyclerView.class);
        target.vEmpty = Utils.findRequiredView(source, R.id.ll_empty, "field 'vEmpty'");
        target.vFeedback = Utils.findRequiredView(source, R.id.ll_feedback, "field 'vFeedback'");
        View view;
        view = Utils.findRequiredView(source, R.id.iv_search, "method 'turnToSearch'");
        // Kept so unbind can detach the listener later.
        searchButton = view;
        // DebouncingOnClickListener drops clicks that follow too closely after another, then
        // forwards to the fragment method.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.turnToSearch();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_empty_refresh, "method 'refresh'");
        refreshButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.refresh();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_feedback, "method 'feedback'");
        feedbackButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.feedback();
            }
        });
    }

    private View searchButton;
    private View refreshButton;
    private View feedbackButton;

    @Override
    public void unbind() {
        UpdatedFragment target = this.target;
        // A second unbind fails here instead of clearing fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the fragment's bound fields are null, so code using them must run before
        // unbinding or check first.
        target.vRoot = null;
        target.llHeader = null;
        target.rvWeekDay = null;
        target.srlContainer = null;
        target.rvContainer = null;
        target.vEmpty = null;
        target.vFeedback = null;

        searchButton.setOnClickListener(null);
        searchButton = null;
        refreshButton.setOnClickListener(null);
        refreshButton = null;
        feedbackButton.setOnClickListener(null);
        feedbackButton = null;
    }
}
