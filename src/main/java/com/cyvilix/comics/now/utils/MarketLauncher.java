/*
 * Lets the user get an app either by downloading its APK in-app through the system DownloadManager
 * or by opening its store page. openMarket tries the store app first, then the store web page, and
 * falls back to the download when neither can be handled. The download path first checks that the
 * system downloads provider is enabled. If it is not, the user is sent to that provider's settings
 * page instead.
 */
package com.cyvilix.comics.now.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.cyvilix.comics.now.R;

import java.io.File;

public class MarketLauncher
{
	/**
	 * @param apkUrl 下载的apk地址
	 * @param gpPackageName 谷歌市场上对应的包名
	 * @param marketType 应用市场的类型 1--》应用内下载安装
	 */
	public static void openMarket(Context context, String apkUrl,String gpPackageName, int marketType)
	{
		// Any marketType other than 1 takes the store path, which can still end in a download.
		if(marketType == 1)
		{
			//应用内下载安装
			installApk(context,apkUrl);
		}else
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setPackage("com.android.vending");
			intent.setData(Uri.parse("market://details?id=" + gpPackageName));
			// resolveActivity returns null when nothing can handle the intent, so the code moves
			// on to the next fallback instead of letting startActivity throw.
			if (intent.resolveActivity(context.getPackageManager()) != null)
			{
				context.startActivity(intent);
			}else
			{
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+ gpPackageName));
				if (intent.resolveActivity(context.getPackageManager()) != null)
				{
					context.startActivity(intent);
				}else
				{
					installApk(context,apkUrl);
				}
			}
		}
	}
	
	private static void installApk(Context context,String apkUrl)
	{
		String[] urls = apkUrl.split("/");
		String filename = urls[urls.length-1];
		enqueueDownload(context, apkUrl,filename);
	}
	
	private static boolean isDownloadManagerEnabled(Context context)
	{
		boolean enabled = false;
		try
		{
			// Stays false both when the downloads provider is disabled and when it is not
			// installed at all.
			enabled = context.getPackageManager().getApplicationInfo("com.android.providers.downloads", 0).enabled;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return enabled;
	}

	private static long enqueueDownload(final Context context, String url,String filename)
	{
		long downloadID = -1;
		if(!isDownloadManagerEnabled(context))
		{
			ToastUtil.show(context, R.string.download_manage_open_tip);
			Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");  
			intent.setData(Uri.fromParts("package", "com.android.providers.downloads", null)); 
			context.startActivity(intent);
			// Nothing is queued on this path and -1 is returned.
			return downloadID;
		}
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		// setNotificationVisibility exists only from API 11, hence the version check.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) 
		{
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		}

		AppPrefs.setDownloadApkName(context, filename);
		File dir = new File(PathConfig.downloadDir);
		if(!dir.exists())
		{
			dir.mkdirs();
		}
		File file = new File(PathConfig.downloadDir,filename);
		// Removes any earlier file of the same name before the new download is written to this
		// path.
		if(file.exists())
		{
			//如果存在下载的就文件，删除下载的文件
			file.delete();
		}
		request.setDestinationUri(Uri.fromFile(file));
		request.setTitle(filename);
		request.setDescription(context.getString(R.string.download_waiting));
		request.setMimeType("application/vnd.android.package-archive");
		downloadID = downloadManager.enqueue(request);
		return downloadID;
	} 
}
