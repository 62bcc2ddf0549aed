/*
 * Builds and posts the app's custom notifications and counts when some of them are dismissed. One
 * shared instance, bound to the application context, owns the NotificationManager and registers a
 * receiver when it is constructed. Each show method checks a user preference and fills the shared
 * notify_update layout. It attaches a tap intent that opens MainActivity with a skip_type extra,
 * and a delete intent that broadcasts the connect action with a clear_type extra. The receiver
 * reads clear_type back from that broadcast to log close events.
 */
package com.cyvilix.comics.now.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.activities.main.MainActivity;

public class NotificationHelper
{
    private static final String TAG = NotificationHelper.class.getSimpleName();
    public NotificationManager notificationManager;
    /**
     * Registered on the application context by the constructor and never unregistered in this
     * class.
     */
    public ButtonBroadcastReceiver buttonReceiver;
    /**
     * Volatile, and assigned only under the class lock in getInstance.
     */
    private static volatile NotificationHelper instance;
    private Context context;

    public static NotificationHelper getInstance(Context context)
    {
        // Locks on every call, so two threads calling at once still create just one instance. Only
        // the first caller's context is used; later contexts are ignored.
        synchronized (NotificationHelper.class)
        {
            if (instance == null)
            {
                instance = new NotificationHelper(context);
            }
            return instance;
        }
    }

    private NotificationHelper(Context context)
    {
        // Keeps the application context, so the singleton never holds an activity and the receiver
        // registration is tied to the application.
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        registerButtonReceiver();
    }

    public void registerButtonReceiver()
    {
        buttonReceiver = new ButtonBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Every delete intent below uses this same action string, so this one filter receives all
        // dismissals.
        intentFilter.addAction("com.notifications.intent.action.connect");
        context.registerReceiver(buttonReceiver, intentFilter);
    }

    private NotificationCompat.Builder createBuilder()
    {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // PRIORITY_MAX asks for the most prominent placement; auto-cancel removes the notification
        // when it is tapped.
        builder.setPriority(NotificationCompat.PRIORITY_MAX).setAutoCancel(true);
        return builder;
    }

    public void showRecallNotification()
    {
        // Skipped entirely when the general notification preference is off; nothing is posted,
        // recorded or logged in that case.
        if (AppPrefs.isNotification(context))
        {
            long oldTime = AppPrefs.getLastOpenAppTime(context);
            long currentTime = System.currentTimeMillis();
            // Whole days since the last open, plus one. Example: a last open 50 hours ago gives
            // 180,000,000 ms / 86,400,000 = 2, so days is 3 and the title receives 72.
            int days = (int) ((currentTime - oldTime) / 1000 / 60 / 60 / 24) + 1;
            // A last-open time more than a day ahead of now gives zero or less here; days is then
            // forced to 1.
            if (days <= 0)
            {
                days = 1;
            }

            NotificationCompat.Builder builder = createBuilder();
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_update);

            // Only the recall notification keeps the button text visible; the other show methods
            // hide the button and its divider.
            remoteViews.setTextViewText(R.id.tv_notify_btn, context.getString(R.string.notify_view));

            Intent updateIntent = new Intent(context, MainActivity.class);
            updateIntent.addCategory(Intent.CATEGORY_LAUNCHER).setAction(Intent.ACTION_MAIN).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // skip_type marks which show method built the intent: 1 recall, 2 manga update, 3 url,
            // 4 manga, 5 notice, 6 activity, 7 announcement, 8 promotion.
            updateIntent.putExtra("skip_type", 1);

            // Broadcast sent when the notification is dismissed
            Intent buttonIntent = new Intent("com.notifications.intent.action.connect");
            buttonIntent.putExtra("ButtonId", 1);
            // clear_type 2 is one of the two values the receiver logs a close event for; 1 is the
            // other.
            buttonIntent.putExtra("clear_type", 2);

            remoteViews.setTextViewText(R.id.tv_notify_title,
                                        context.getString(R.string.recall_title, 24 * days));
            remoteViews.setTextViewText(R.id.tv_notify_summary, context.getString(R.string.recall_summary));
            builder.setContent(remoteViews);
            // The fixed request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
            // refreshes its extras each time.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(R.mipmap.ic_notification).setShowWhen(true);
            Notification noti = builder.build();
            // Assigning replaces the flags the builder produced with auto-cancel alone; defaults
            // then turns on the default sound, vibration and lights.
            noti.flags = Notification.FLAG_AUTO_CANCEL;
            noti.defaults = Notification.DEFAULT_ALL;
            // Extras do not make PendingIntents differ, and with flags 0 an existing one is reused
            // unchanged. Each notification type therefore keeps its own request code so that its
            // delete broadcast keeps its own clear_type.
            noti.deleteIntent = PendingIntent.getBroadcast(context, 2, buttonIntent, 0);
            // Fixed id 3, so a new recall notification replaces the previous one instead of adding
            // another.
            notificationManager.notify(3, noti);
            // The recall time is stored through AppPrefs only after the notification has been
            // posted.
            AppPrefs.setRecallNotifyTime(context);

            // Logged only when the notification is actually posted, since this call sits inside
            // the preference check.
            FlurryHelper.logEvent("notification_recall");
        }
    }

    public void showMangaUpdateNotification(String title, String summary, String mangaId, int chapterIndex, Bitmap icon)
    {
        if (AppPrefs.isNotification(context))
        {
            NotificationCompat.Builder builder = createBuilder();
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_update);
            // Hiding both the button and its divider leaves only the icon, title and summary in
            // the layout.
            remoteViews.setViewVisibility(R.id.tv_notify_btn, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_notify_btn_split, View.GONE);
            remoteViews.setTextViewText(R.id.tv_notify_title, title);
            remoteViews.setImageViewBitmap(R.id.iv_notify_icon, icon);
            remoteViews.setTextViewText(R.id.tv_notify_summary, summary);

            Intent updateIntent = new Intent(context, MainActivity.class);
            updateIntent.addCategory(Intent.CATEGORY_LAUNCHER).setAction(Intent.ACTION_MAIN).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            updateIntent.putExtra("skip_type", 2);
            updateIntent.putExtra("manga_id", mangaId);
            updateIntent.putExtra("chapter_index", chapterIndex);

            Intent buttonIntent = new Intent("com.notifications.intent.action.connect");
            buttonIntent.putExtra("ButtonId", 1);
            buttonIntent.putExtra("clear_type", 1);

            builder.setContent(remoteViews);
            // Each notification gets its own request code, so its intent keeps its own extras.
            int id = (int) System.currentTimeMillis();
            // FLAG_ONE_SHOT lets this tap intent fire only once. The id is the current time cut to
            // an int, so it can be negative.
            builder.setContentIntent(PendingIntent.getActivity(context, id, updateIntent, PendingIntent.FLAG_ONE_SHOT));
            builder.setSmallIcon(R.mipmap.ic_notification).setShowWhen(true);
            Notification noti = builder.build();
            noti.flags = Notification.FLAG_AUTO_CANCEL;
            noti.defaults = Notification.DEFAULT_ALL;
            // Request code 1 pairs with clear_type 1, which the receiver logs as a manga update
            // close.
            noti.deleteIntent = PendingIntent.getBroadcast(context, 1, buttonIntent, 0);
            notificationManager.notify(id, noti);
            // The bitmap is recycled once the notification is posted, so callers must not use it
            // afterwards; every show method that takes an icon does the same.
            icon.recycle();

            FlurryHelper.logEvent("notification_manga_update");
        }
    }

    public void showUrlNotification(String title, String summary, String url, Bitmap icon)
    {
        if (AppPrefs.isNotification(context))
        {
            NotificationCompat.Builder builder = createBuilder();
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_update);
            remoteViews.setViewVisibility(R.id.tv_notify_btn, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_notify_btn_split, View.GONE);
            remoteViews.setTextViewText(R.id.tv_notify_title, title);
            remoteViews.setImageViewBitmap(R.id.iv_notify_icon, icon);
            remoteViews.setTextViewText(R.id.tv_notify_summary, summary);

            Intent updateIntent = new Intent(context, MainActivity.class);
            updateIntent.addCategory(Intent.CATEGORY_LAUNCHER).setAction(Intent.ACTION_MAIN).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            updateIntent.putExtra("skip_type", 3);
            updateIntent.putExtra("url", url);

            Intent buttonIntent = new Intent("com.notifications.intent.action.connect");
            buttonIntent.putExtra("ButtonId", 1);
            buttonIntent.putExtra("clear_type", 3);

            builder.setContent(remoteViews);
            // Each notification gets its own request code, so its intent keeps its own extras.
            int id = (int) System.currentTimeMillis();
            builder.setContentIntent(PendingIntent.getActivity(context, id, updateIntent, PendingIntent.FLAG_ONE_SHOT));
            builder.setSmallIcon(R.mipmap.ic_notification).setShowWhen(true);
            Notification noti = builder.build();
            noti.flags = Notification.FLAG_AUTO_CANCEL;
            noti.defaults = Notification.DEFAULT_ALL;
            noti.deleteIntent = PendingIntent.getBroadcast(context, 3, buttonIntent, 0);
            // Fixed id 2, so a new url notification replaces the previous one. No event is logged
            // for it here, and none is logged when it is closed.
            notificationManager.notify(2, noti);
            icon.recycle();
        }
    }

    public void showMangaNotification(String title, String summary, String mangaId, Bitmap icon)
    {
        if (AppPrefs.isNotification(context))
        {
            NotificationCompat.Builder builder = createBuilder();
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_update);
            remoteViews.setViewVisibility(R.id.tv_notify_btn, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_notify_btn_split, View.GONE);
            remoteViews.setTextViewText(R.id.tv_notify_title, title);
            remoteViews.setImageViewBitmap(R.id.iv_notify_icon, icon);
            remoteViews.setTextViewText(R.id.tv_notify_summary, summary);

            Intent updateIntent = new Intent(context, MainActivity.class);
            updateIntent.addCategory(Intent.CATEGORY_LAUNCHER).setAction(Intent.ACTION_MAIN).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            updateIntent.putExtra("skip_type", 4);
            updateIntent.putExtra("manga_id", mangaId);

            Intent buttonIntent = new Intent("com.notifications.intent.action.connect");
            buttonIntent.putExtra("ButtonId", 1);
            buttonIntent.putExtra("clear_type", 4);

            builder.setContent(remoteViews);
            // Each notification gets its own request code, so its intent keeps its own extras.
            int id = (int) System.currentTimeMillis();
            builder.setContentIntent(PendingIntent.getActivity(context, id, updateIntent, PendingIntent.FLAG_ONE_SHOT));
            builder.setSmallIcon(R.mipmap.ic_notification).setShowWhen(true);
            Notification noti = builder.build();
            noti.flags = Notification.FLAG_AUTO_CANCEL;
            noti.defaults = Notification.DEFAULT_ALL;
            noti.deleteIntent = PendingIntent.getBroadcast(context, 4, buttonIntent, 0);
            // Time-based id, as for manga updates, so several of these notifications can be on
            // screen at once.
            notificationManager.notify(id, noti);
            icon.recycle();
        }
    }

    public void showNoticeNotification(String title, String summary, Bitmap icon)
    {
        if (AppPrefs.isNotification(context))
        {
            NotificationCompat.Builder builder = createBuilder();
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_update);
            remoteViews.setViewVisibility(R.id.tv_notify_btn, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_notify_btn_split, View.GONE);
            remoteViews.setTextViewText(R.id.tv_notify_title, title);
            remoteViews.setImageViewBitmap(R.id.iv_notify_icon, icon);
            remoteViews.setTextViewText(R.id.tv_notify_summary, summary);

            Intent updateIntent = new Intent(context, MainActivity.class);
            updateIntent.addCategory(Intent.CATEGORY_LAUNCHER).setAction(Intent.ACTION_MAIN).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            updateIntent.putExtra("skip_type", 5);

            Intent buttonIntent = new Intent("com.notifications.intent.action.connect");
            buttonIntent.putExtra("ButtonId", 1);
            buttonIntent.putExtra("clear_type", 5);

            builder.setContent(remoteViews);
            // Fixed request code 5 with FLAG_UPDATE_CURRENT; the tap intent carries only
            // skip_type, so reusing it loses nothing.
            builder.setContentIntent(PendingIntent.getActivity(context, 5, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setSmallIcon(R.mipmap.ic_notification).setShowWhen(true);
            Notification noti = builder.build();
            noti.flags = Notification.FLAG_AUTO_CANCEL;
            noti.defaults = Notification.DEFAULT_ALL;
            noti.deleteIntent = PendingIntent.getBroadcast(context, 5, buttonIntent, 0);
            // Fixed id 5 keeps at most one notice notification on screen.
            notificationManager.notify(5, noti);
            icon.recycle();
        }
    }

    public void showActivityNotification(String title, String summary, Bitmap icon)
    {
        if (AppPrefs.isNotification(context))
        {
            NotificationCompat.Builder builder = createBuilder();
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_update);
            remoteViews.setViewVisibility(R.id.tv_notify_btn, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_notify_btn_split, View.GONE);
            remoteViews.setTextViewText(R.id.tv_notify_title, title);
            remoteViews.setImageViewBitmap(R.id.iv_notify_icon, icon);
            remoteViews.setTextViewText(R.id.tv_notify_summary, summary);

            Intent updateIntent = new Intent(context, MainActivity.class);
            updateIntent.addCategory(Intent.CATEGORY_LAUNCHER).setAction(Intent.ACTION_MAIN).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            updateIntent.putExtra("skip_type", 6);

            Intent buttonIntent = new Intent("com.notifications.intent.action.connect");
            buttonIntent.putExtra("ButtonId", 1);
            buttonIntent.putExtra("clear_type", 6);

            builder.setContent(remoteViews);
            builder.setContentIntent(PendingIntent.getActivity(context, 6, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setSmallIcon(R.mipmap.ic_notification).setShowWhen(true);
            Notification noti = builder.build();
            noti.flags = Notification.FLAG_AUTO_CANCEL;
            noti.defaults = Notification.DEFAULT_ALL;
            noti.deleteIntent = PendingIntent.getBroadcast(context, 6, buttonIntent, 0);
            // Fixed id 6 keeps at most one activity notification on screen.
            notificationManager.notify(6, noti);
            icon.recycle();
        }
    }

    public void showAnnouncementNotification(String title, String summary, Bitmap icon)
    {
        // Gated by the promotion preference rather than the general one, as is
        // showPromotionNotification.
        if (AppPrefs.isPromotionNotification(context))
        {
            NotificationCompat.Builder builder = createBuilder();
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_update);
            remoteViews.setViewVisibility(R.id.tv_notify_btn, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_notify_btn_split, View.GONE);
            remoteViews.setTextViewText(R.id.tv_notify_title, title);
            remoteViews.setImageViewBitmap(R.id.iv_notify_icon, icon);
            remoteViews.setTextViewText(R.id.tv_notify_summary, summary);

            Intent updateIntent = new Intent(context, MainActivity.class);
            updateIntent.addCategory(Intent.CATEGORY_LAUNCHER).setAction(Intent.ACTION_MAIN).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            updateIntent.putExtra("skip_type", 7);

            Intent buttonIntent = new Intent("com.notifications.intent.action.connect");
            buttonIntent.putExtra("ButtonId", 1);
            buttonIntent.putExtra("clear_type", 7);

            builder.setContent(remoteViews);
            builder.setContentIntent(PendingIntent.getActivity(context, 7, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setSmallIcon(R.mipmap.ic_notification).setShowWhen(true);
            Notification noti = builder.build();
            noti.flags = Notification.FLAG_AUTO_CANCEL;
            noti.defaults = Notification.DEFAULT_ALL;
            noti.deleteIntent = PendingIntent.getBroadcast(context, 7, buttonIntent, 0);
            // Each announcement gets a new notification id, but the tap intent shares request code
            // 7, so all shown announcements point at the same PendingIntent.
            notificationManager.notify((int) System.currentTimeMillis(), noti);
            icon.recycle();
        }
    }

    public void showPromotionNotification(String title, String summary, Bitmap icon)
    {
        if (AppPrefs.isPromotionNotification(context))
        {
            NotificationCompat.Builder builder = createBuilder();
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_update);
            remoteViews.setViewVisibility(R.id.tv_notify_btn, View.GONE);
            remoteViews.setViewVisibility(R.id.iv_notify_btn_split, View.GONE);
            remoteViews.setTextViewText(R.id.tv_notify_title, title);
            remoteViews.setImageViewBitmap(R.id.iv_notify_icon, icon);
            remoteViews.setTextViewText(R.id.tv_notify_summary, summary);

            Intent updateIntent = new Intent(context, MainActivity.class);
            updateIntent.addCategory(Intent.CATEGORY_LAUNCHER).setAction(Intent.ACTION_MAIN).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            updateIntent.putExtra("skip_type", 8);

            Intent buttonIntent = new Intent("com.notifications.intent.action.connect");
            buttonIntent.putExtra("ButtonId", 1);
            buttonIntent.putExtra("clear_type", 8);

            builder.setContent(remoteViews);
            builder.setContentIntent(PendingIntent.getActivity(context, 8, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT));
            builder.setSmallIcon(R.mipmap.ic_notification).setShowWhen(true);
            Notification noti = builder.build();
            noti.flags = Notification.FLAG_AUTO_CANCEL;
            noti.defaults = Notification.DEFAULT_ALL;
            noti.deleteIntent = PendingIntent.getBroadcast(context, 8, buttonIntent, 0);
            // Fixed id 7, so a new promotion replaces the previous one; this id is separate from
            // its request codes, which use 8.
            notificationManager.notify(7, noti);
            icon.recycle();
        }
    }

    public class ButtonBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Logs every broadcast that reaches the receiver, before the action is checked.
            Logger.log(TAG, "ButtonBoradcastReceiver   " + action);
            // Only the connect action is expected here, since it is the sole action in the filter.
            if (action.equals("com.notifications.intent.action.connect"))
            {
                // Every delete intent sets ButtonId to 1; a missing extra reads as 0 and falls to
                // the default case.
                int buttonId = intent.getIntExtra("ButtonId", 0);
                switch (buttonId)
                {
                    case 1:
                        int notifyType = intent.getIntExtra("clear_type", -1);
                        Logger.log(TAG, "clear_noticifation notifyType = " + notifyType);
                        // Close events are logged only for manga update (1) and recall (2).
                        // clear_type 3 to 8, or a missing value read as -1, is only written to the
                        // log.
                        switch (notifyType)
                        {
                            case 1:
                                FlurryHelper.logEvent("close_notification_manga_update");
                                break;
                            case 2:
                                FlurryHelper.logEvent("close_notification_recall");
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
