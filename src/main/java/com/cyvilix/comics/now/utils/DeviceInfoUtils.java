/*
 * Collects device, locale, app, network, memory and screen details through separate static
 * getters. buildDeviceInfo packs them, with some fixed fields, into one JSON string. The getters
 * read from the Context's system services, resources and package manager, from /proc/meminfo, and
 * from UdidHelper and AdIdHelper, and keep no state of their own. Several getters turn a null or
 * empty platform result into an empty string, so callers can put values into JSON without null
 * checks.
 */
package com.cyvilix.comics.now.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.cyvilix.comics.now.utils.udid.UdidHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取设备信息 工具类
 */
public class DeviceInfoUtils {
	
	/**
	 * 构建设备信息
	 */
	public static String buildDeviceInfo(Context mContext) throws IllegalBlockSizeException, 
	InvalidKeyException, BadPaddingException, NoSuchAlgorithmException, NoSuchPaddingException {
		JSONObject deviceInfoJson = new JSONObject();
		// Only JSONException is caught here, and the fields added before it are still returned.
		// Runtime exceptions from the getters propagate to the caller.
		try {
			deviceInfoJson.put("os_type", "android");
			String adId = "";
			try {
				// Any failure while fetching the advertising id is swallowed, leaving adid as the
				// empty string.
				AdIdHelper.Info info  = AdIdHelper.getInfo(mContext);
				if (info != null) {
					adId = info.getId();
				}
			} catch (Exception e) {
			}
			deviceInfoJson.put("adid", adId);
			deviceInfoJson.put("pkg_name", mContext.getPackageName());
			deviceInfoJson.put("aid", getAndroidId(mContext));
			deviceInfoJson.put("udid", getUdid());
			deviceInfoJson.put("device_id", getDeviceId(mContext));
			deviceInfoJson.put("device_mac", getMacAddress(mContext));
			deviceInfoJson.put("brand", Build.BRAND);
			deviceInfoJson.put("model", Build.MODEL) ;
			deviceInfoJson.put("country", getCountry(mContext));
			deviceInfoJson.put("language", getLanguage(mContext));
			deviceInfoJson.put("os_version", Build.VERSION.RELEASE);
			deviceInfoJson.put("app_version", getAppVersionName(mContext));
			deviceInfoJson.put("app_version_code", getAppVersionCode(mContext));
			deviceInfoJson.put("network", getNetworkType(mContext));
			deviceInfoJson.put("resolution", getResolution(mContext));
			deviceInfoJson.put("screen_size", getScreenSize(mContext));
			deviceInfoJson.put("memory_total", getTotalMemory(mContext));
			deviceInfoJson.put("channel", "gp");
			deviceInfoJson.put("mobile_phone", "");
			String imsi = getImsi(mContext);
			// The first three IMSI digits become mcc and the next two mnc. An empty IMSI leaves
			// both empty.
			String mcc = TextUtils.isEmpty(imsi) ? "" : imsi.substring(0,3);
			String mnc = TextUtils.isEmpty(imsi) ? "" : imsi.substring(3,5);
			deviceInfoJson.put("mcc", mcc);
			deviceInfoJson.put("mnc", mnc);
			deviceInfoJson.put("longitude", "0");
			deviceInfoJson.put("latitude", "0");
			long openTime = System.currentTimeMillis();
			// timestamp is the local clock shifted by the server offset stored in AppPrefs, while
			// time keeps the raw local value. An offset of 5000 on a local time of 1,000,000 gives
			// 1,005,000.
			deviceInfoJson.put("timestamp", AppPrefs.getServerDiffTime(mContext) + openTime);
			deviceInfoJson.put("time", openTime);
			// Raw UTC offset in whole hours, without daylight saving. Integer division truncates,
			// so +5:30 (19,800,000 ms) gives 5.
			deviceInfoJson.put("GMT", TimeZone.getDefault().getRawOffset()/60/1000/60);
			deviceInfoJson.put("sex", AppPrefs.getGender(mContext));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return deviceInfoJson.toString();
	}
	
	/**
	 * 得到版本名
	 * @return 当前应用的版本名
	 */
	public static String getAppVersionName(Context context) {
		// Any failure leaves the empty string.
		String versionName = "";
		try {
			// 用getPackageName()得到包名
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 得到版本号
	 * @return 当前版本号
	 */
	public static int getAppVersionCode(Context context) {
		// Returns 0 when the package lookup fails.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(),0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 *  获取系统的总内存
	 */
	public static String getTotalMemory(Context context) {
		// Reads only the first line of /proc/meminfo, which is MemTotal on Linux, and takes its
		// second token as kilobytes. 3882456 becomes 3,975,634,944 bytes, which the platform then
		// formats.
		long initial_memory = 0;
		try {
			FileReader file_reader = new FileReader("/proc/meminfo");
			BufferedReader localBufferedReader = new BufferedReader(file_reader, 8192);
			String firstLine = localBufferedReader.readLine();// meminfo
			String[] arrayOfString = firstLine.split("\\s+");
			for (String num : arrayOfString) {
				Logger.d("DeviceInfoUtils", firstLine + " " + num + "\t");
			}
			// total Memory
			initial_memory = Integer.parseInt(arrayOfString[1]) * 1024L;
			localBufferedReader.close();
		} catch (IOException e) {
		}
		return Formatter.formatFileSize(context, initial_memory); // Byte转位KB或MB
	}
	
	/**
	 * 获取udid
	 */
	public static String getUdid() {
		return UdidHelper.getUdid();
	}
	
	/**
	 * 获取imei
	 */
	public static String getDeviceId(Context context) {
		String result = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		// TextUtils.isEmpty treats null as empty, so callers get "" instead of null. getAndroidId
		// and getImsi follow the same rule.
		return TextUtils.isEmpty(result) ? "" : result;
	}
	
	/**
	 * 获取android id
	 */
	public static String getAndroidId(Context context) {
		String result = Settings.System.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return TextUtils.isEmpty(result) ? "" : result;
	}
	
	/**
	 * 获取IMSI
	 */
	public static String getImsi(Context context) {
		String result = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		return TextUtils.isEmpty(result) ? "" : result;
	}
	
	/**
	 * 获取mac地址
	 */
	public static String getMacAddress(Context context) {
		// mac starts empty, so the Wi-Fi lookup always runs. If that lookup yields null or empty,
		// a fixed address string is returned, so the result is never empty.
		String mac = "";
		Logger.d("DeviceInfoUtils", "getVIPInfoClientMac  = " + mac);
		if (TextUtils.isEmpty(mac)) {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			mac = wifi.getConnectionInfo().getMacAddress();
			Logger.d("DeviceInfoUtils", "getConnectionInfo mac = " + mac);
			if (TextUtils.isEmpty(mac)) {
				// cannot get any mac. use fake mac.
				mac = "00:00:00:00:00:00";
			}
		}
		return mac;
	}
	
	/**
	 * 获取语言
	 */
	public static String getLanguage(Context context) {
		Resources resources = context.getResources();  
		Configuration config = resources.getConfiguration();  
		// Country, like language, comes from the resource configuration's locale, and it is empty
		// when the locale has no region.
		return config.locale.getLanguage();
	}
	
	/**
	 * 获取国家码
	 */
	public static String getCountry(Context context) {
		Resources resources = context.getResources();  
		Configuration config = resources.getConfiguration();  
		return config.locale.getCountry();
	}
	
	/**
	 * 获取网络类型
	 * @return 网络类型
	 */
	public static String getNetworkType(Context context) {
		// Returns "" when offline and "WIFI" on Wi-Fi. Mobile links give 2G, 3G or 4G for the
		// listed subtypes and the subtype name otherwise. Any other connection type gives
		// "UNKNOW".
		ConnectivityManager cm  = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo(); 
		String network = "";
		if (ni == null || !ni.isConnected()) {
			//没有活动的网络，当前无网络连接
			network = "";
		} else {
			//当前网络可用，根据系统中不同的值来确定网络类型
			if (ni.getType() == ConnectivityManager.TYPE_WIFI) { // 判断是否是wifi连接
				network = "WIFI";
			} else if (ni.getType() == ConnectivityManager.TYPE_MOBILE) { // 判断是否是mobile网络	
				// The subtype name is taken before the switch so that the default case can return
				// it unchanged.
				network = ni.getSubtypeName();
				switch (ni.getSubtype()) {
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						network = "2G";
						break;
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
						network = "3G";
						break;
					case TelephonyManager.NETWORK_TYPE_LTE:
						network = "4G";
						break;
					// For example, an unlisted subtype named WCDMA becomes 3G, while any other
					// name, including an empty one, is returned as is.
					default:
						// 子类型名称为3G制式时归为3G，否则保留子类型名称
						if (network.equalsIgnoreCase("TD-SCDMA")
								|| network.equalsIgnoreCase("WCDMA") 
								|| network.equalsIgnoreCase("CDMA2000")) {
							network = "3G";
						}
						break;
				}
			} else {
				network = "UNKNOW";
			}
		}
		
		return network;
	}
	
	/**
	 * 获取分辨率
	 */
	@SuppressLint("NewApi")
	public static String getResolution(Context context) {
		// A display 1080 pixels wide and 1920 high gives "1920*1080".
		String result = "";
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// On API 17 and later the real size includes system bars. Both are formatted as
		// height*width.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Point realSize = new Point();
			wm.getDefaultDisplay().getRealSize(realSize);
			result = realSize.y + "*" + realSize.x;
		} else {
			result = ScreenUtils.getHeight(context) + "*" + ScreenUtils.getWidth(context);
		}
		return result;
	}
	
	/**
	 * 获取屏幕尺寸(inch)
	 */
	@SuppressLint("NewApi")
	public static String getScreenSize(Context context) {
		// Diagonal in inches by Pythagoras over pixels divided by dpi on each axis. 1080 px and
		// 1920 px at 400 dpi give sqrt(2.7² + 4.8²) ≈ 5.51, returned as the full unrounded double
		// text.
		String screenSize = "";
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
		// On API 17 and later the real display size, including system bars, is used in place of
		// the app-area pixel counts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Point realSize = new Point();
			wm.getDefaultDisplay().getRealSize(realSize);
			double xR = Math.pow(realSize.x / dm.xdpi, 2);
			double yR = Math.pow(realSize.y / dm.ydpi, 2);
			screenSize = Math.sqrt(xR + yR) + "";
		} else {
			screenSize = Math.sqrt(x + y) + "";
		}
		return screenSize;
	}
}
