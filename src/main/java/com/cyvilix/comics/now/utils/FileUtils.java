/*
 * Appends batches of JSON log records to one file per log type and per day, under the directories
 * defined in PathConfig. Also reads a file into a string, measures a file's size (creating the
 * file if it is missing), and turns a content URI into a file URI through the media DATA column.
 * appendLogs is synchronized on the class, so concurrent batches do not interleave in a file.
 * appendLogs and getLogFileName recognize the same four type keys.
 */
package com.cyvilix.comics.now.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

public class FileUtils {

	/**
	 * 添加日志到本地
	 * @param logs 日志
	 * @param logType 日志类型
	 */
	public static synchronized void appendLogs(JSONArray logs, String logType) {
		// A null or empty array writes nothing. An unrecognized logType returns before any
		// directory is created.
		if (logs == null || logs.length() == 0) {
			return;
		}
		File file = null;
		if (logType.equals("logContent")) {
			file = new File(PathConfig.contentLogDir);
		} else if (logType.equals("logClick")) {
			file = new File(PathConfig.clickLogDir);
		} else if (logType.equals("errContent")) {
			file = new File(PathConfig.errContentDir);
		} else if (logType.equals("feedback")) {
			file = new File(PathConfig.feedbackDir);
		}
		
		if (file == null) {
			return;
		}
		if (!file.exists()) {
			file.mkdirs();
		}
		FileOutputStream fos = null;
		try {
			StringBuilder s = new StringBuilder();
			for (int i = 0; i < logs.length(); i++) {
				// Each record is prefixed with the headTag@ marker, and that marker is the only
				// separator between records, with no newlines.
				s.append("headTag@").append(logs.getJSONObject(i).toString());
			}
			// The whole string is built before the file is opened, so a bad array element throws
			// before anything is written. The file is opened in append mode, so earlier batches
			// from the same day are kept.
			File destFile = new File(file, getLogFileName(logType));
			fos = new FileOutputStream(destFile, true);
			fos.write(s.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private static String getLogFileName(String logType) {
		String logName = "";
		// The date uses the default locale and time zone, giving one file per type per calendar
		// day.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String currentDate = dateFormat.format(new Date());
		if (logType.equals("logContent")) {
			logName = currentDate + "_logContent";
		} else if (logType.equals("logClick")) {
			logName = currentDate + "_logClick";
		} else if (logType.equals("errContent")) {
			logName = currentDate + "_errContent";
		} else if (logType.equals("feedback")) {
			logName = currentDate + "_feedback";
		}
		return logName;
	}
	
	/**
	 * 读取字符串
	 */
	public static String readFileToString(File file) {
		String jsonString = "";
		try {
			// Bytes are decoded with the platform default charset. On an error the empty string is
			// returned, which looks the same as an empty file.
			jsonString = new String(com.facebook.common.internal.Files.toByteArray(file));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return jsonString;
	}
	
	/**
	 * 获取文件大小，文件不存在时创建空文件
	 */
	public static long getFileSize(File file) {
		// A missing file is created empty and 0 is returned. Otherwise the size comes from
		// available() on a newly opened stream, and any failure gives 0.
		long size = 0;
		if (!file.exists()) {
       	 	try {
       	 		file.createNewFile();
       	 	} catch (IOException e) {
       	 		e.printStackTrace();
       	 	}
       	 	return size;
        }
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			size = fis.available();
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return size;
	}
	
	public static Uri toFileUri(Context context, Uri uri) {
        // Only content URIs are resolved. Other schemes, and content URIs whose DATA path cannot
        // be read, are returned unchanged.
        if ("content".equals(uri.getScheme())) {
            String filePath = queryDataPath(context, uri);
            if (!TextUtils.isEmpty(filePath)) {
                return Uri.fromFile(new File(filePath));
            }
        }
        return uri;
    }
	
	/**
     * sdcard路径
    */
    private static String queryDataPath(final Context c,final Uri uri) {
        Cursor cursor = null;
        try {
            final String[] projection = new String[] { MediaStore.Images.Media.DATA };
                    cursor = c.getContentResolver().query(uri, projection, null, null, null);
                    // No cursor, no DATA column or no row gives null, so the caller keeps the URI.
                    final int index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    return index >= 0 && cursor.moveToFirst() ? cursor.getString(index) : null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
    }
}
