/*
 * Binds the chapter fragment's RecyclerView field to the view with id rv_container under the given
 * root, and clears that field again on unbind. Because the first unbind nulls target, a second
 * unbind throws IllegalStateException.
 */
package com.cyvilix.comics.now.activities.detail;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvilix.comics.now.R;

public class DetailChapterFragment_ViewBinding implements Unbinder {
    private DetailChapterFragment target;

    public DetailChapterFragment_ViewBinding(DetailChapterFragment target, View source) {
        this.target = target;

        // Fails if the layout has no rv_container view or if that view is not a RecyclerView.
        target.rvChapter = Utils.findRequiredViewAsType(source, R.id.rv_container, "field 'rvChapter'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        DetailChapterFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.rvChapter = null;
    }
}
