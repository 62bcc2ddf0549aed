package com.cyvilix.comics.now.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class NetworkUtil {
	/**
	 * Returns 1 when network 1 is connected, 2 when only network 0 is, and 0 otherwise. Network 1
	 * is checked first, so it wins when both are up.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info1 = cm.getNetworkInfo(0);
		NetworkInfo info2 = cm.getNetworkInfo(1);
		if (info2 == null || !info2.isConnected() || info2.getState() != State.CONNECTED) {
			return (info1 == null || !info1.isConnected() || info1.getState() != State.CONNECTED) ? 0 : 2;
		} else {
			return 1;
		}
	}

	/**
	 * True exactly when getNetworkType would return a nonzero value.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info1 = cm.getNetworkInfo(0);
		NetworkInfo info2 = cm.getNetworkInfo(1);
		return (info2 == null || !info2.isConnected() || info2.getState() != State.CONNECTED) ? (info1 == null
				|| !info1.isConnected() || info1.getState() != State.CONNECTED) ? false : true
				: true;
	}
}
