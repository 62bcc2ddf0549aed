/*
 * Static factories that each build a title-less Dialog through newDialog and wire its views; none
 * shows the dialog, so callers call show themselves. The three confirm-style factories share the
 * dialog_confirm layout with left and right text buttons. They differ in whether an icon is shown
 * and in whether the confirm button closes the dialog itself.
 */
package com.cyvilix.comics.now.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.utils.CommUtils;

/**
 * Builds the app's dialogs: the loading spinner, the feedback prompt, and the two-button dialogs
 * (with an icon, or with a listener that decides itself when to dismiss).
 */
public class LoadingDialog {

    /** Two-button dialog: either button dismisses the dialog, then reports the choice. */
    public interface DialogButtonListener {
        void onCancel();

        void onConfirm();
    }

    /** Two-button dialog whose confirm button leaves dismissing to the listener. */
    public interface DialogContentListener {
        void onCancel();

        void onConfirm(Dialog dialog, TextView vRight, TextView vLeft);
    }

    /**
     * requestWindowFeature must precede setContentView, because a window feature cannot be
     * requested once content is set; every factory goes through here for that reason.
     */
    private static Dialog newDialog(Context context, int layoutId) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        return dialog;
    }

    /** The loading spinner. */
    public static Dialog create(Context context) {
        Dialog dialog = newDialog(context, R.layout.dialog_loading);
        // Touching outside does not close the spinner, but the back key still can, because
        // cancelable keeps its default.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * The feedback prompt; type picks the message (0 customer service, 1 updates, 2 featured,
     * 3 search results, 4 search). Its send button opens the feedback mail.
     */
    public static Dialog create(int type, final Context context) {
        final Dialog dialog = newDialog(context, R.layout.dialog_feedback);
        // type indexes feedback_dialog_messages directly, so it must be below that array's length
        // or the lookup throws ArrayIndexOutOfBoundsException.
        String[] messages = context.getResources().getStringArray(R.array.feedback_dialog_messages);
        ((TextView) dialog.findViewById(R.id.tv_content)).setText(messages[type]);
        dialog.findViewById(R.id.tv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button only closes the prompt.
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the feedback mail is started, so it is already
                // gone when the mail opens.
                dialog.dismiss();
                CommUtils.sendFeedbackMail(false, context);
            }
        });
        return dialog;
    }

    /** Confirm dialog with an icon; left is the cancel text, right the confirm text. */
    public static Dialog create(Context context, int iconRes, String left, String right, String content,
                                final DialogButtonListener listener, boolean cancelable) {
        final Dialog dialog = newDialog(context, R.layout.dialog_confirm);
        ImageView icon = dialog.findViewById(R.id.iv_icon);
        icon.setImageResource(iconRes);
        // The icon is made visible only here; the icon-less confirm dialog keeps whatever
        // visibility the layout gives it.
        icon.setVisibility(View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.tv_content)).setText(content);
        TextView vLeft = dialog.findViewById(R.id.tv_left);
        TextView vRight = dialog.findViewById(R.id.tv_right);
        vLeft.setText(left);
        vRight.setText(right);
        vLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons dismiss before calling back, so the listener always sees a closed
                // dialog; with a null listener the buttons just close it.
                dialog.dismiss();
                if (listener != null) listener.onCancel();
            }
        });
        vRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) listener.onConfirm();
            }
        });
        // cancelable governs the back key; closing the dialog that way calls neither listener
        // method.
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /** Dialog without icon; confirm hands the dialog and both buttons to the listener. */
    public static Dialog create(Context context, String left, String right, String content,
                                final DialogContentListener listener, boolean cancelable) {
        final Dialog dialog = newDialog(context, R.layout.dialog_confirm);
        ((TextView) dialog.findViewById(R.id.tv_content)).setText(content);
        // Final so the confirm click can hand both buttons, as well as the dialog, to the
        // listener.
        final TextView vLeft = dialog.findViewById(R.id.tv_left);
        final TextView vRight = dialog.findViewById(R.id.tv_right);
        vLeft.setText(left);
        vRight.setText(right);
        vLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) listener.onCancel();
            }
        });
        vRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does not dismiss: the dialog stays open until the listener dismisses the
                // dialog it is given, and with a null listener this button does nothing.
                if (listener != null) listener.onConfirm(dialog, vRight, vLeft);
            }
        });
        dialog.setCancelable(cancelable);
        return dialog;
    }
}
