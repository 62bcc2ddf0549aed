/*
 * Butter Knife view binding for FeaturedFragment. The constructor looks up each required view,
 * writes it into the fragment's fields, and wires the retry and feedback buttons to refresh and
 * feedback through debouncing click listeners. unbind reverses this by nulling the fields and
 * removing the click listeners; a second call throws IllegalStateException.
 */
package com.cyvilix.comics.now.fragments.explore.featured;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvilix.comics.now.R;

public class FeaturedFragment_ViewBinding implements Unbinder {
    private FeaturedFragment target;
    private View emptyRefreshView;
    private View feedbackView;

    public FeaturedFragment_ViewBinding(final FeaturedFragment featuredFragment, View view) {
        this.target = featuredFragment;
        // findRequiredView throws an exception naming the field if the layout lacks the id, so the
        // layout and these fields must stay in step.
        featuredFragment.llEmptyView = Utils.findRequiredView(view, R.id.ll_empty, "field 'llEmptyView'");
        featuredFragment.vFeedback = Utils.findRequiredView(view, R.id.ll_feedback, "field 'vFeedback'");
        featuredFragment.rvFeatured = Utils.findRequiredViewAsType(view, R.id.rv_featured, "field 'rvFeatured'", RecyclerView.class);
        featuredFragment.srlFeatured = Utils.findRequiredViewAsType(view, R.id.srl_featured, "field 'srlFeatured'", SwipeRefreshLayout.class);
        // The clickable views are kept so unbind can remove their listeners.
        View clickView = Utils.findRequiredView(view, R.id.tv_empty_refresh, "method 'refresh'");
        this.emptyRefreshView = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                featuredFragment.refresh();
            }
        });
        clickView = Utils.findRequiredView(view, R.id.tv_feedback, "method 'feedback'");
        this.feedbackView = clickView;
        clickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                featuredFragment.feedback();
            }
        });
    }

    @Override
    public void unbind() {
        FeaturedFragment featuredFragment = this.target;
        if (featuredFragment == null) {
            // target is cleared on the first unbind, which makes a repeated unbind detectable.
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        featuredFragment.llEmptyView = null;
        featuredFragment.vFeedback = null;
        featuredFragment.rvFeatured = null;
        featuredFragment.srlFeatured = null;
        this.emptyRefreshView.setOnClickListener(null);
        this.emptyRefreshView = null;
        this.feedbackView.setOnClickListener(null);
        this.feedbackView = null;
    }
}
