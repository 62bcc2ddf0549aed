/*
 * A title-less Dialog built from dialog_custom_hint whose two buttons only forward to an
 * OnButtonClickListener; neither button closes the dialog itself, and with no listener both do
 * nothing.
 */
package com.cyvilix.comics.now.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.cyvilix.comics.now.R;

/**
 * The rating prompt: both buttons are reported to the listener, which dismisses the dialog and
 * acts on the choice.
 */
public class CustomHintDialog extends Dialog {

    public interface OnButtonClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    private OnButtonClickListener listener;

    public CustomHintDialog(Context context) {
        super(context);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_hint);
        findViewById(R.id.tv_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it may be set after construction; null
                // means the click is ignored.
                if (listener != null) listener.onPositiveClick();
            }
        });
        findViewById(R.id.tv_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onNegativeClick();
            }
        });
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }
}
