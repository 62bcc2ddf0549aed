/*
 * Connects CommentActivity's annotated view fields to views found by id in source, and routes
 * clicks on four views to the activity's back, comment and tab methods through debouncing
 * listeners. unbind undoes both steps: it clears the activity's view fields, detaches the
 * listeners and releases the views it kept. A second unbind call throws, because the first one
 * nulls the activity reference.
 */
package com.cyvilix.comics.now.activities.comment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvilix.comics.now.R;

public class CommentActivity_ViewBinding implements Unbinder {
    /**
     * The clickable views are kept so that unbind can detach their listeners.
     */
    private CommentActivity activity;
    private View hottestView;
    private View updatedView;
    private View backView;
    private View commentView;

    public CommentActivity_ViewBinding(CommentActivity activity, View source) {
        this.activity = activity;
        // findRequiredView throws when the id is absent from source, naming the field or method in
        // the message.
        activity.vHeader = Utils.findRequiredView(source, R.id.ll_title, "field 'vHeader'");
        activity.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);

        View hottestView = Utils.findRequiredView(source, R.id.tv_hottest, "field 'tvHottest' and method 'clickHottest'");
        // The same view object serves as the tvHottest field and as the click source for
        // clickHottest.
        activity.tvHottest = Utils.castView(hottestView, R.id.tv_hottest, "field 'tvHottest'", TextView.class);
        this.hottestView = hottestView;
        hottestView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.clickHottest();
            }
        });

        View updatedView = Utils.findRequiredView(source, R.id.tv_updated, "field 'tvUpdated' and method 'clickUpdated'");
        activity.tvUpdated = Utils.castView(updatedView, R.id.tv_updated, "field 'tvUpdated'", TextView.class);
        this.updatedView = updatedView;
        updatedView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.clickUpdated();
            }
        });

        activity.vpComment = Utils.findRequiredViewAsType(source, R.id.vp_comment, "field 'vpComment'", ViewPager.class);
        activity.etComment = Utils.findRequiredViewAsType(source, R.id.et_comment, "field 'etComment'", EditText.class);
        activity.llComment = Utils.findRequiredViewAsType(source, R.id.ll_comment, "field 'llComment'", LinearLayout.class);

        // The back and send views are used only for clicks; no activity field is assigned for
        // them.
        View backView = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
        this.backView = backView;
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.back();
            }
        });

        View commentView = Utils.findRequiredView(source, R.id.tv_comment, "method 'comment'");
        this.commentView = commentView;
        commentView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activity.comment();
            }
        });
    }

    @Override
    public void unbind() {
        CommentActivity target = this.activity;
        // A null activity means unbind has already run.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.activity = null;
        target.vHeader = null;
        target.tvTitle = null;
        target.tvHottest = null;
        target.tvUpdated = null;
        target.vpComment = null;
        target.etComment = null;
        target.llComment = null;

        // Removing the listeners frees the anonymous listeners, each of which holds a reference to
        // the activity.
        hottestView.setOnClickListener(null);
        hottestView = null;
        updatedView.setOnClickListener(null);
        updatedView = null;
        backView.setOnClickListener(null);
        backView = null;
        commentView.setOnClickListener(null);
        commentView = null;
    }
}
