/*
 * Binds the header and input fields, and wires the back and submit views to the activity's back
 * and submit methods. It keeps those two views so unbind can remove their listeners. Unbind clears
 * everything and throws if called a second time.
 */
package com.cyvilix.comics.now.activities.detail;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cyvilix.comics.now.R;

public class MangaCommentActivity_ViewBinding implements Unbinder {
    private MangaCommentActivity target;
    /**
     * Kept only so unbind can detach the click listeners.
     */
    private View backView;
    private View submitView;

    public MangaCommentActivity_ViewBinding(final MangaCommentActivity target, View source) {
        this.target = target;
        target.vHeader = Utils.findRequiredView(source, R.id.ll_title, "field 'vHeader'");
        target.etInput = Utils.findRequiredViewAsType(source, R.id.et_input, "field 'etInput'", EditText.class);
        View view = Utils.findRequiredView(source, R.id.iv_back, "method 'back'");
        backView = view;
        // ButterKnife's debouncing listener suppresses rapid repeated clicks, so a quick double
        // tap does not submit twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.back();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_submit, "method 'submit'");
        submitView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.submit();
            }
        });
    }

    /**
     * Clears the fields and listeners, then nulls the stored views; the target check makes a
     * second call throw.
     */
    @Override public void unbind() {
        MangaCommentActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.vHeader = null;
        target.etInput = null;

        backView.setOnClickListener(null);
        backView = null;
        submitView.setOnClickListener(null);
        submitView = null;
    }
}
