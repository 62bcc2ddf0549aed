/*
 * Builds and launches plain-text share intents. shareText hands a message to the system chooser.
 * getShareTargets asks the PackageManager for every activity that accepts a text/plain ACTION_SEND
 * and wraps each one as a NavItem with an icon, a label, a rank and an explicit intent. It then
 * sorts the items by the rank from getSharePriority and returns at most the requested number. The
 * intents in the returned items target one activity each and carry no EXTRA_TEXT.
 */
package com.cyvilix.comics.now.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.cyvilix.comics.now.R;
import com.cyvilix.comics.now.model.NavItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ShareUtils {
    public static void shareText(Context context, String msg){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The chooser title comes from a string resource, so it follows the device locale.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.account_share_dialog_title)));
    }

    public static List<NavItem> getShareTargets(Context context, int number){
        final List<NavItem> lists = new ArrayList<NavItem>();
        PackageManager packageManager = context.getPackageManager();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // With flags 0, every activity whose filter accepts this intent is listed, one ResolveInfo
        // per activity, so an app with two share activities yields two items.
        List<ResolveInfo> resInfo = packageManager.queryIntentActivities(shareIntent, 0);
        // When nothing matches, the list stays empty, and the sort and cut below return an empty
        // list.
        if(!resInfo.isEmpty()){
            for(ResolveInfo resolveInfo : resInfo){
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                NavItem item = new NavItem();
                Drawable iconDrawable = resolveInfo.loadIcon(packageManager);
                item.setIcon(iconDrawable);
                item.setTitle(resolveInfo.loadLabel(packageManager).toString());
                String packageName = activityInfo.packageName;
                // Known packages get ranks 0 to 13, and every other package gets 100, so unknown
                // apps always sort after the known ones.
                item.setOrder(getSharePriority(packageName));
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // The explicit component makes the intent start that one activity directly instead
                // of going through a chooser.
                intent.setComponent(new ComponentName(packageName,resolveInfo.activityInfo.name));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                item.setIntent(intent);
                lists.add(item);
            }
        }

        //按默认的优先级排序
        Collections.sort(lists, new Comparator(){

            @Override
            public int compare(Object left, Object right) {
                return compareOrder((NavItem)left,(NavItem)right);
            }

            public int compareOrder(NavItem left, NavItem right){
                // Orders items by ascending rank, lowest first. Equal ranks compare as 0, and
                // Collections.sort is stable, so items with equal ranks, such as all the rank-100
                // apps, keep the order the query returned them in.
                return left.getOrder() == right.getOrder()? 0:(left.getOrder() > right.getOrder()?1:-1);
            }
        });

        List<NavItem> filtered = new ArrayList<NavItem>();
        // Takes the smaller of the list size and number. With 20 targets and number 6, the first 6
        // are kept. A number of 0 or less makes the loop run zero times and gives an empty list.
        int length = lists.size() > number ? number : lists.size();
        for(int i = 0; i < length; i++){
            filtered.add(lists.get(i));
        }

        return filtered;
    }

    /**
     * 为不同的分享应用指定默认执行顺序
     */
    public static int getSharePriority(String packageName){
        // Matches exact package names in chain order. A null name matches nothing here, because
        // equals is called on the literal.
        if("com.facebook.katana".equals(packageName)){
            return 0;
        }
        else if("com.facebook.lite".equals(packageName)){
            return 1;
        }
        else if("com.whatsapp".equals(packageName)){
            return 2;
        }
        else if("com.lenovo.anyshare.gps".equals(packageName)){
            return 3;
        }
        else if("com.facebook.orca".equals(packageName)){
            return 4;
        }
        else if("com.twitter.android".equals(packageName)){
            return 5;
        }
        else if("com.bsb.hike".equals(packageName)){
            return 6;
        }
        else if("com.tencent.mm".equals(packageName)){
            return 7;
        }
        else if("jp.naver.line.android".equals(packageName)){
            return 8;
        }
        else if("com.snapchat.android".equals(packageName)){
            return 9;
        }
        else if("com.tumblr".equals(packageName)){
            return 10;
        }
        else if("com.android.mms".equals(packageName)){
            return 11;
        }
        else if("com.google.android.apps.messaging".equals(packageName)){
            return 12;
        }
        else if("com.google.android.gm".equals(packageName)){
            return 13;
        }

        // Any package outside the fourteen names above, including null, falls through to 100.
        return 100;
    }
}
