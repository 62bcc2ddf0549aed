/*
 * Connects CommentFragment's annotated fields and click methods to views in the inflated layout.
 * The constructor looks up each id in source, casts the view where the field type is narrower than
 * View, and stores it on the target. For five ids it also installs a debouncing click listener
 * that calls the matching fragment method. unbind undoes all of this: it nulls the fields and
 * removes the listeners, and a second call throws IllegalStateException.
 */
package com.cyvilix.comics.now.fragments.my.comment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvilix.comics.now.R;

public class CommentFragment_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a repeated unbind is detected.
     */
    private CommentFragment target;

    /**
     * The views that received click listeners are kept here so unbind can remove those listeners.
     */
    private View llEmptyView;
    private View tvMyCommentView;
    private View tvReplyToMeView;
    private View vReplyOutView;
    private View tvCommentView;

    /**
     * The description strings name the field and method in the error Utils raises when an id is
     * missing or has the wrong type.
     */
    public CommentFragment_ViewBinding(final CommentFragment target, View source) {
        this.target = target;

        View view = Utils.findRequiredView(source, R.id.ll_empty, "field 'vEmpty' and method 'refresh'");
        target.vEmpty = view;
        llEmptyView = view;
        // DebouncingOnClickListener ignores repeated clicks that arrive in quick succession, so a
        // double tap does not start two loads.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.refresh();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_my_comment, "field 'tvMyComment' and method 'changeToMyComment'");
        target.tvMyComment = Utils.castView(view, R.id.tv_my_comment, "field 'tvMyComment'", TextView.class);
        tvMyCommentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeToMyComment();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_reply_to_me, "field 'tvReplyToMe' and method 'changeToReplyToMe'");
        target.tvReplyToMe = Utils.castView(view, R.id.tv_reply_to_me, "field 'tvReplyToMe'", TextView.class);
        tvReplyToMeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeToReplyToMe();
            }
        });

        target.srlComment = Utils.findRequiredViewAsType(source, R.id.srl_comment, "field 'srlComment'", SwipeRefreshLayout.class);
        target.rvComment = Utils.findRequiredViewAsType(source, R.id.rv_comment, "field 'rvComment'", RecyclerView.class);
        target.llReplyInput = Utils.findRequiredViewAsType(source, R.id.ll_reply_input, "field 'llReplyInput'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.v_reply_out, "field 'vReplyOut' and method 'hideInput'");
        target.vReplyOut = view;
        vReplyOutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.hideInput();
            }
        });
        target.etComment = Utils.findRequiredViewAsType(source, R.id.et_comment, "field 'etComment'", EditText.class);
        target.llComment = Utils.findRequiredViewAsType(source, R.id.ll_comment, "field 'llComment'", LinearLayout.class);

        // tv_comment is bound only to the comment method and has no field on the fragment.
        view = Utils.findRequiredView(source, R.id.tv_comment, "method 'comment'");
        tvCommentView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.comment();
            }
        });
    }

    @Override
    public void unbind() {
        CommentFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.vEmpty = null;
        target.tvMyComment = null;
        target.tvReplyToMe = null;
        target.srlComment = null;
        target.rvComment = null;
        target.llReplyInput = null;
        target.vReplyOut = null;
        target.etComment = null;
        target.llComment = null;

        // Removing the listeners breaks the views' references back to this binding and, through
        // it, to the fragment.
        llEmptyView.setOnClickListener(null);
        llEmptyView = null;
        tvMyCommentView.setOnClickListener(null);
        tvMyCommentView = null;
        tvReplyToMeView.setOnClickListener(null);
        tvReplyToMeView = null;
        vReplyOutView.setOnClickListener(null);
        vReplyOutView = null;
        tvCommentView.setOnClickListener(null);
        tvCommentView = null;
    }
}
