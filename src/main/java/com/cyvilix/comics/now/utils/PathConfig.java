/*
 * Defines the app's storage layout as folders under a MangaNow directory at the external storage
 * root. Logs are split into content, click, error-content and feedback subfolders, and there are
 * also three mutable process-wide fields.
 */
package com.cyvilix.comics.now.utils;

import android.os.Environment;

import java.io.File;

/**
 * Every path is a static final built when the class first loads, so rootDir reflects the external
 * storage directory at that moment.
 */
public class PathConfig {
	
	public static boolean isDebug = false;
	
	public static boolean isOffline = false;
	
	public static long lastLogTime = 0;
	
	/** APP主文件夹 */
	public static final String rootDir = Environment.getExternalStorageDirectory() + File.separator +  "MangaNow";
	
	/** APP下载地址 */
	public static final String downloadDir = rootDir + File.separator +  "download";
	
	/** APP日志地址 */
	public static final String logDir = rootDir + File.separator + "log";
	
	/** APP日志地址 */
	public static final String contentLogDir = logDir + File.separator + "content";
	
	/** APP日志地址 */
	public static final String clickLogDir = logDir + File.separator + "click";
	
	/** APP错误内容日志地址 */
	public static final String errContentDir = logDir + File.separator + "errContent";
	
	/** 反馈数据日志地址 */
	public static final String feedbackDir = logDir + File.separator + "feedback";
	
	/** 用户头像 */
	public static final String avatarDir = rootDir + File.separator + "avatar";
}
