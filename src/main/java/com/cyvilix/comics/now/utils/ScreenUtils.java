/*
 * Screen size in pixels, preferring the width and height cached by initOnFirstLaunch and falling
 * back to the current display metrics while the cache is 0.
 */
package com.cyvilix.comics.now.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具类
 */
public class ScreenUtils {

	/**
	 * 0 until initOnFirstLaunch runs; once set, these keep the first recorded values even if the
	 * display later changes.
	 */
	private static int width;
	private static int height;

	/**
	 * 首次启动时记下屏幕宽高
	 */
	public static void initOnFirstLaunch(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		width = metrics.widthPixels;
		height = metrics.heightPixels;
	}

	public static int getWidth(Context context) {
		return width > 0 ? width : getScreenWidth(context);
	}

	public static int getHeight(Context context) {
		return height > 0 ? height : context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 状态栏高度，取系统的 status_bar_height，没有时为 0
	 */
	public static int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when no such resource exists, which gives a height of 0.
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}
}
