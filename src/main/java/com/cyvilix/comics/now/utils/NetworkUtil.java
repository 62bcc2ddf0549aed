/*
 * Reports connectivity by asking ConnectivityManager separately about the Wi-Fi and mobile
 * networks. A network counts only if its NetworkInfo is non-null, isConnected() returns true and
 * its state is CONNECTED.
 */
package com.cyvilix.comics.now.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;

public class NetworkUtil {
	/**
	 * Returns 1 when Wi-Fi is connected, 2 when only mobile data is, and 0 otherwise. Wi-Fi
	 * is checked first, so it wins when both are up.
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo == null || !wifiInfo.isConnected() || wifiInfo.getState() != State.CONNECTED) {
			return (mobileInfo == null || !mobileInfo.isConnected() || mobileInfo.getState() != State.CONNECTED) ? 0 : 2;
		} else {
			return 1;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// The same test as getNetworkType, reduced to a boolean. It returns true when either Wi-Fi
		// or mobile passes, and false only when both fail.
		return (wifiInfo == null || !wifiInfo.isConnected() || wifiInfo.getState() != State.CONNECTED) ? (mobileInfo == null
				|| !mobileInfo.isConnected() || mobileInfo.getState() != State.CONNECTED) ? false : true
				: true;
	}
}
