/*
 * Wraps android.util.Log: d and debug print only while PathConfig.isDebug is true, while i, log
 * and error always print, i and log both at info level.
 */
package com.cyvilix.comics.now.utils;

import android.util.Log;

/**
 * 日志工具类：debug 级别的日志只在 {@link PathConfig#isDebug} 打开时输出。
 */
public class Logger {

	public static void d(String tag, String msg) {
		if (PathConfig.isDebug) {
			Log.d(tag, msg);
		}
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
