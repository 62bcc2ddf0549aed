/*
 * Shows short toasts inflated from R.layout.layout_toast, whose root must be a TextView for the
 * cast to hold. Both overloads share the static currentToast: each build cancels the previous
 * toast before creating a new one. Rapid calls therefore replace the toast on screen instead of
 * queueing behind it.
 */
package com.cyvilix.comics.now.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvilix.comics.now.R;

public class ToastUtil {
	private static Toast currentToast;

	private static Toast buildToast(Context context, String str, int duration) {
		TextView tv = (TextView) View.inflate(context, R.layout.layout_toast, null);
		tv.setText(str);
		if (currentToast != null) {
			currentToast.cancel();
			currentToast = null;
		}
		currentToast = new Toast(context);
		currentToast.setDuration(duration);
		currentToast.setView(tv);
		return currentToast;
	}

	/**
	 * Same as the String overload, except the text comes from a string resource id.
	 */
	private static Toast buildToast(Context context, int stringID, int duration) {
		TextView tv = (TextView) View.inflate(context, R.layout.layout_toast, null);
		tv.setText(stringID);
		if (currentToast != null) {
			currentToast.cancel();
			currentToast = null;
		}
		currentToast = new Toast(context);
		currentToast.setDuration(duration);
		currentToast.setView(tv);
		return currentToast;
	}

	public static void show(Context context, String str) {
		buildToast(context, str, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int stringID) {
		buildToast(context, stringID, Toast.LENGTH_SHORT).show();
	}
}
