/*
 * Stand-in for JPush's Android client (no registry serves it, and its push server cannot be reached).
 * It keeps the members the app calls: a registration of alias and tags is held until a run answers it
 * with a result code (0 is success, as JPush's server answers), and a run can deliver a custom message
 * to the app's receiver as the client would.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;

import java.util.Set;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    /** The alias and tags of the last registration, and its callback while unanswered. */
    public static String alias;
    public static Set<String> tags;
    private static TagAliasCallback pending;

    public static void setDebugMode(boolean debug) {
    }

    /**
     * Does nothing here, unlike JPush's client, which starts its push service and connects to
     * JPush's server; nothing reaches the app until a run calls deliverMessage.
     */
    public static void init(Context context) {
    }

    public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
    }

    public static synchronized void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        JPushInterface.tags = tags;
        pending = callback;
    }

    /** Answers the registration waiting for its result; false when none waits. */
    public static boolean answerRegistration(int responseCode) {
        TagAliasCallback callback;
        synchronized (JPushInterface.class) {
            callback = pending;
            pending = null;
        }
        if (callback == null) return false;
        callback.gotResult(responseCode, alias, tags);
        return true;
    }

    /** Delivers a custom message to the app, as the client broadcasts it. */
    public static void deliverMessage(Context context, String title, String message, String extra) {
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_EXTRA, extra);
        context.sendBroadcast(intent);
    }
}
