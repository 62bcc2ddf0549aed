package com.cyvilix.comics.now.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;

import com.cyvilix.comics.now.R;

/**
 * The rating prompt: the positive button opens the app's store page, and both buttons are
 * reported to the listener, which dismisses the dialog.
 */
public class CustomHintDialog extends Dialog {

    public interface OnButtonClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    private OnButtonClickListener listener;

    public CustomHintDialog(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_hint);
        findViewById(R.id.tv_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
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
