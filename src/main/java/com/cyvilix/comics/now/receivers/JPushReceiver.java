/*
 * Turns JPush custom messages into local notifications. onReceive parses the JSON extra into a
 * ModelPush and passes its action content to showNotification. That method drops update pushes for
 * manga the user has not subscribed to, and turns type 7 into a new-message flag only. For the
 * other types it loads the cover image, copies the bitmap and posts the matching
 * NotificationHelper call to mainHandler, so nothing appears if the image load fails or yields no
 * bitmap.
 */
package com.cyvilix.comics.now.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.cyvilix.comics.now.model.push.ModelPush;
import com.cyvilix.comics.now.model.push.ModelPushContent;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.CommUtils;
import com.cyvilix.comics.now.utils.Logger;
import com.cyvilix.comics.now.utils.NotificationHelper;
import com.cyvilix.comics.now.utils.database.DatabaseManager;

public class JPushReceiver extends BroadcastReceiver {

    /**
     * Bound to the Looper of the thread that constructs the receiver; the image callback posts
     * through it so the notification calls run on that Looper.
     */
    private Handler mainHandler = new Handler();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only custom messages are handled; any other JPush broadcast ends here with nothing done.
        if (intent.getAction().toString().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                Logger.log("JPushReceiver", "receive message: " + extra);
                // The extra carries the push as JSON; a null result or a missing action ends
                // handling with no notification.
                ModelPush modelPush = CommUtils.fromJson(extra, ModelPush.class);
                if (modelPush != null) {
                    ModelPushContent content = modelPush.getAction();
                    if (content != null) {
                        showNotification(context, modelPush, content, bundle);
                    }
                }
            }
        }
    }

    private void showNotification(final Context context, final ModelPush modelPush, final ModelPushContent content, final Bundle bundle) {
        final int type = content.getType();
        Logger.d("JPushReceiver", "controllerPush type = " + type);
        String imageUrl = modelPush.getCover();
        final String title = bundle.getString(JPushInterface.EXTRA_TITLE);
        final String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
        final String val = content.getVal();
        // For type 1 the first comma-separated part of val is the manga id, so "123,45" gives
        // "123"; a manga with no subscription record gets no image load and no notification.
        if (type == 1) {
            String vals[] = val.split(",");
            String mangaId = vals[0];
            //filter when not subscribed
            if (DatabaseManager.getInstance(context).getSubscribeByMangaId(mangaId) == null) {
                return;
            }
        } else if (type == 7) {
            // Type 7 only raises the new-message flag and returns before the image load, so it
            // never shows a notification.
            AppPrefs.setNewMsg(context, true);
            return;
        }
        // Every notification waits on this load, and onFailureImpl is empty, so a failed load
        // drops the push; types with no case below load the image and then show nothing.
        CommUtils.loadImage(Uri.parse(imageUrl), new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (bitmap != null) {
                    try {
                        // The bitmap is only valid while this callback runs, so a copy is made for
                        // use later on the handler; any failure is printed and the push is
                        // skipped.
                        final Bitmap bitmapImage = bitmap.copy(bitmap.getConfig(), false);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Types 2 and 3 pass val whole as a URL or manga id; 6 also sets
                                // the new-reply flag and 8 the new-message flag after showing.
                                switch (type) {
                                    case 1:
                                        String vals[] = val.split(",");
                                        String mangaId = vals[0];
                                        // val must be "mangaId,chapterId" with a numeric chapter
                                        // id. For example, "123,45" gives manga "123" and chapter
                                        // 45. Any other value shows nothing.
                                        int chapterId;
                                        try {
                                            chapterId = Integer.parseInt(vals[1]);
                                        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                                            break;
                                        }
                                        NotificationHelper.getInstance(context).showMangaUpdateNotification(title, message, mangaId, chapterId, bitmapImage);
                                        break;
                                    case 2:
                                        NotificationHelper.getInstance(context).showUrlNotification(title, message, val, bitmapImage);
                                        break;
                                    case 3:
                                        NotificationHelper.getInstance(context).showMangaNotification(title, message, val, bitmapImage);
                                        break;
                                    case 4:
                                        NotificationHelper.getInstance(context).showNoticeNotification(title, message, bitmapImage);
                                        break;
                                    case 5:
                                        NotificationHelper.getInstance(context).showActivityNotification(title, message, bitmapImage);
                                        break;
                                    case 6:
                                        NotificationHelper.getInstance(context).showAnnouncementNotification(title, message, bitmapImage);
                                        AppPrefs.setNewReply(context, true);
                                        break;
                                    case 8:
                                        NotificationHelper.getInstance(context).showPromotionNotification(title, message, bitmapImage);
                                        AppPrefs.setNewMsg(context, true);
                                        break;
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            }
        });
    }

}
