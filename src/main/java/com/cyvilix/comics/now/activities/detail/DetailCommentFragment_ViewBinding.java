/*
 * Binds rvComment from rv_container in the fragment's view and clears it on unbind.
 * findRequiredViewAsType fails if the view is missing or has the wrong type, and a second unbind
 * throws.
 */
package com.cyvilix.comics.now.activities.detail;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvilix.comics.now.R;

public class DetailCommentFragment_ViewBinding implements Unbinder {
    private DetailCommentFragment fragment;

    public DetailCommentFragment_ViewBinding(DetailCommentFragment fragment, View source) {
        this.fragment = fragment;
        fragment.rvComment = Utils.findRequiredViewAsType(source, R.id.rv_container, "field 'rvComment'", RecyclerView.class);
    }

    @Override public void unbind() {
        DetailCommentFragment fragment = this.fragment;
        if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
        this.fragment = null;
        fragment.rvComment = null;
    }
}
