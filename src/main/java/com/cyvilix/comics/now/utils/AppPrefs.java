/*
 * Keeps app-wide settings and signed-in user data in one private SharedPreferences file named
 * "constant", through static helpers. Each setter opens that file, writes one key and calls
 * commit(), which writes synchronously; its boolean result is dropped. Each getter supplies its
 * own default for a missing key. A few setters call ContentResolver.notifyChange on a
 * DatabaseManager URI after writing, so observers of that URI hear of a change only once the value
 * is stored. setGender also starts MangaService. No value is held in fields here, so every getter
 * reads whatever the file holds at that moment.
 */
package com.cyvilix.comics.now.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyvilix.comics.now.service.MangaService;
import com.cyvilix.comics.now.utils.database.DatabaseManager;

public class AppPrefs {
	/**
	 * Stores the current wall-clock time in milliseconds. getRecallNotifyTime returns 0 until this
	 * has run at least once.
	 */
	public static void setRecallNotifyTime(Context ctx) {
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putLong("recall_notify_time", System.currentTimeMillis()).commit();
	}

	public static long getRecallNotifyTime(Context ctx) {
		return ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getLong("recall_notify_time", 0);
	}

	/**
	 * Stamps last_open_app_time with System.currentTimeMillis(). getLastOpenAppTime reads it back
	 * and returns 0 before the first stamp.
	 */
	public static void setLastOpenAppTime(Context ctx) {
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putLong("last_open_app_time", System.currentTimeMillis()).commit();
	}

	/**
	 * Reads the "isFirst" key, which is true when it has never been written. isFirstRun reads the
	 * same key with the same default, and setFirst and markNotFirst both write it. So these four
	 * methods all work on one flag: after markNotFirst, both isFirst and isFirstRun return false.
	 */
	public static boolean isFirst(Context ctx) {
		return ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getBoolean("isFirst", true);
	}
	
	public static void setFirst(Context ctx, boolean first) {
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putBoolean("isFirst", first).commit();
	}
	
	public static boolean isFirstRun(Context ctx) {
		return ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getBoolean("isFirst", true);
	}
	
	public static void markNotFirst(Context ctx) {
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
	}
	
	public static long getLastOpenAppTime(Context ctx) {
		return ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getLong("last_open_app_time", 0);
	}

	/**
	 * Each call overwrites install_time with the current time. The stored value is therefore the
	 * time of the latest call, not the earliest.
	 */
	public static void setInstallTime(Context ctx) {
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putLong("install_time", System.currentTimeMillis()).commit();
	}

	public static long getInstallTime(Context ctx) {
		return ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getLong("install_time", 0);
	}
	
	public static boolean isJpushInit(Context ctx) {
		return ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getBoolean("jpushInit", false);
	}
	
	public static void setJpushInit(Context ctx, boolean init) {
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putBoolean("jpushInit", init).commit();
	}
	
	public static void setDownloadApkName(Context ctx, String name) {
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("downloadAPKName", name).commit();
	}
	
	/**
	 * Timestamps are stored as strings. getHotTimestamp and getSimilarTimestamp return the string
	 * "0", not an empty string, when nothing was stored.
	 */
	public static void setHotTimestamp(Context ctx, String hotTimestamp) {
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("hotTimestamp", hotTimestamp).commit();
	}
	
	public static String getHotTimestamp(Context ctx) {
		return ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getString("hotTimestamp", "0");
	}

	public static void setSimilarTimestamp(Context ctx, String similarTimestamp) {
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("similarTimestamp", similarTimestamp).commit();
	}

	public static String getSimilarTimestamp(Context ctx) {
		return ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getString("similarTimestamp", "0");
	}
	
	public static void setUsername(Context ctx, String username) {
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("username", username).commit();
	}
	
	/**
	 * The user getters return an empty string for a missing username, avatar or email, and 0 for a
	 * missing userSex or userBirth.
	 */
	public static String getUsername(Context ctx) {
		return ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getString("username", "");
	}
	
	public static void setUserAvatar(Context ctx, String userAvatar) {
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("userAvatar", userAvatar).commit();
	}
	
	public static String getUserAvatar(Context ctx) {
		return ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getString("userAvatar", "");
	}
	
	public static void setUserEmail(Context ctx, String userEmail) {
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("userEmail", userEmail).commit();
	}
	
	public static String getUserEmail(Context ctx) {
		return ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getString("userEmail", "");
	}
	
	public static void setUserSex(Context ctx, int userSex) {
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putInt("userSex", userSex).commit();
	}
	
	public static int getUserSex(Context ctx) {
		return ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getInt("userSex", 0);
	}
	
	public static void setUserBirth(Context ctx, long userBirth) {
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putLong("userBirth", userBirth).commit();
	}
	
	public static long getUserBirth(Context ctx) {
		return ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getLong("userBirth", 0);
	}
	
	/**
	 * Blanks the token and profile fields with one commit each, and only then notifies
	 * loginStatusUri, so observers reacting to the change read the cleared values. userSex is
	 * written as 3 here, while a missing userSex key reads as 0.
	 */
	public static void clearUser(Context ctx) {
		setToken(ctx, "");
		setUserAvatar(ctx, "");
		setUsername(ctx, "");
		setUserSex(ctx, 3);
		setUserEmail(ctx, "");
		setUserBirth(ctx, 0L);
		ctx.getContentResolver().notifyChange(DatabaseManager.loginStatusUri, null);
	}
	
	public static void setNotification(Context ctx, boolean notification) {
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putBoolean("notification", notification).commit();
	}
	
	/**
	 * notification defaults to true when absent, and so do promotion_notification and reply_push
	 * below.
	 */
	public static boolean isNotification(Context ctx) {
		return ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getBoolean("notification", true);
	}
	
	public static boolean isPromotionNotification(Context ctx) {
		return ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getBoolean("promotion_notification", true);
	}
	
	public static void setToken(Context ctx, String token) {
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("token", token).commit();
	}
	
	public static String getToken(Context ctx) {
		return ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getString("token", "");
	}
	
	/**
	 * Stores the server clock minus the local clock at the moment of the call. For example, a
	 * server time of 1,000,500 ms read at local time 1,000,000 ms stores 500. A zero argument is
	 * ignored, and the previously stored difference stays in place.
	 */
	public static void setServerDiffTime(Context ctx, long serverMillisTime) {
		if (serverMillisTime != 0) {
			ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putLong("server_diff_time", (serverMillisTime - System.currentTimeMillis())).commit();
		}
	}
	
	/**
	 * Returns 0 when no difference was ever stored, and logs each read through Logger.log.
	 */
	public static long getServerDiffTime(Context ctx) {
		long diff = ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getLong("server_diff_time", 0);
		Logger.log("Prefs", "getPrefsServerDiffTime diff = " + diff);
		return diff;
	}
	
	/**
	 * gender is its own key, separate from userSex, and defaults to 3 when absent.
	 */
	public static int getGender(Context ctx) {
		return ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getInt("gender", 3);
	}
	
	/**
	 * The new value is committed before MangaService is started with the extra flag=1, so the
	 * gender is already stored when the start request is sent.
	 */
	public static void setGender(Context ctx, int gender) {
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putInt("gender", gender).commit();
		ctx.startService(new Intent(ctx, MangaService.class).putExtra("flag", 1));
	}
	
	/**
	 * Returns true until clearGuideReaderVertical writes false.
	 */
	public static boolean isGuideReaderVertical(Context ctx) {
		return ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getBoolean("guide_reader_vertical", true);
	}
	
	public static void clearGuideReaderVertical(Context ctx) {
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putBoolean("guide_reader_vertical", false).commit();
	}
	//参与调查链接
	public static void setSaqUrl(Context ctx, String url) {
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("saq_url", url).commit();
	}
	//是否是显示参与调查
	public static void setCanShowSaq(Context ctx, boolean show) {
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putBoolean("can_show_saq", show).commit();
	}
	//是否是新回复
	public static void setNewReply(Context ctx, boolean newReply) {
		// Writes the flag first and then notifies replyUri, so an observer that calls isNewReply
		// on notification sees the new value.
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putBoolean("new_reply", newReply).commit();
		ctx.getContentResolver().notifyChange(DatabaseManager.replyUri, null);
	}
	
	public static boolean isNewReply(Context ctx) {
		return ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getBoolean("new_reply", false);
	}
	
	public static void setNewMsg(Context ctx, boolean newMsg) {
		// Same ordering as setNewReply: commit first, then notify msgUri.
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putBoolean("new_msg", newMsg).commit();
		ctx.getContentResolver().notifyChange(DatabaseManager.msgUri, null);
	}
	
	public static boolean isNewMsg(Context ctx) {
		return ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getBoolean("new_msg", false);
	}

	public static void setReplyPush(Context ctx, boolean push) {
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putBoolean("reply_push", push).commit();
	}
	
	public static boolean isReplyPush(Context ctx) {
		return ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getBoolean("reply_push", true);
	}
	//开屏链接
	public static void setSplashLinkContent(Context ctx, String splashLinkContent) {
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("splash_link_content", splashLinkContent).commit();
	}
	
	public static String getSplashLinkContent(Context ctx) {
		return ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getString("splash_link_content", "");
	}
	
	public static void setSplashActionType(Context ctx, int splashActionType) {
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putInt("splash_action_type", splashActionType).commit();
	}
	
	/**
	 * Returns -1 when no splash action type has been stored.
	 */
	public static int getSplashActionType(Context ctx) {
		return ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getInt("splash_action_type", -1);
	}
	
	public static void setSplashActionVal(Context ctx, String splashActionVal) {
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("splash_action_val", splashActionVal).commit();
	}
	
	public static String getSplashActionVal(Context ctx) {
		return ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getString("splash_action_val", "");
	}
	
	public static void setServerIp(Context ctx, String serverIp) {
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putString("server_ip", serverIp).commit();
	}
	
	public static String getServerIp(Context ctx) {
		return ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getString("server_ip", "");
	}
	
	/**
	 * Writes any boolean under a key the caller chooses, in the same "constant" file. Passing a
	 * key such as "isFirst" or "notification" therefore changes the value that the named methods
	 * read.
	 */
	public static void setFlag(Context ctx, String key, boolean value) {
		ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
	
	/**
	 * Defaults to false for any missing key. So getFlag(ctx, "isFirst") returns false where
	 * isFirst returns true for the same unset key.
	 */
	public static boolean getFlag(Context ctx, String key) {
		return ctx.getSharedPreferences("constant", Context.MODE_PRIVATE).getBoolean(key, false);
	}
}
