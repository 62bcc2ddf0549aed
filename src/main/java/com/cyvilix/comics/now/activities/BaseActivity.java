/*
 * Fixes the setup and teardown order for every screen and reports usage when the user leaves the
 * app with the Home key. onCreate sets the layout, binds views, then calls initData, initState and
 * setupViews in that order, and registers a receiver for system-dialog-close broadcasts. onDestroy
 * releases subclass resources, unregisters that receiver and unbinds views. onResume and onPause
 * set the shared static PathConfig fields and start the session clock in PathConfig.lastLogTime.
 * On a Home-key reason the receiver uploads a usage-time log covering lastLogTime to now and a
 * leaving-app log, then zeroes lastLogTime.
 */
package com.cyvilix.comics.now.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bugtags.library.Bugtags;
import com.cyvilix.comics.now.utils.AppPrefs;
import com.cyvilix.comics.now.utils.Logger;
import com.cyvilix.comics.now.utils.NetworkUtil;
import com.cyvilix.comics.now.utils.PathConfig;
import com.cyvilix.comics.now.utils.http.ApiService;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 所有{@link Activity}的基类，功能包含：
 * <ul>
 * <li>初始化View、数据等</li>
 * </ul>
 */
public abstract class BaseActivity extends AppCompatActivity {

    private boolean isDestroying = false;
    private boolean isPaused = false;
    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A layout id of 0 or below skips setContentView entirely, and the subclass supplies its
        // content some other way.
        if (getLayoutId() > 0) {
            setContentView(getLayoutId());
        }

        // Binding runs before initData so subclasses can already use their bound view fields
        // there; the returned Unbinder is kept for onDestroy.
        unbinder = ButterKnife.bind(this);
        initData();
        initState(savedInstanceState);
        setupViews();

        isDestroying = false;

        // Every live activity registers its own receiver, so one Home press reaches each of them;
        // the lastLogTime check in the receiver lets only the first one report.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        PathConfig.isOffline = true;
        Bugtags.onResume(this);

        // The clock starts only when it is 0, that is on the first resume after launch or after a
        // Home-key report reset it; moving between activities keeps the earlier start time.
        if (PathConfig.lastLogTime == 0){
            PathConfig.lastLogTime = System.currentTimeMillis();
        }
    }

    @Override
    protected void onPause() {
        isPaused = true;
        Bugtags.onPause(this);
        PathConfig.isOffline = false;
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch goes to Bugtags first and is then dispatched normally, returning the
        // framework's result.
        Bugtags.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 初始化数据（{@link Intent}等）
     */
    protected abstract void initData();

    /**
     * 获取界面布局id
     * 若该方法返回 0，则对应的 Activity 不使用 {@link Activity#setContentView(int)}
     *
     * @return {@code layout id}
     */
    protected abstract int getLayoutId();

    /**
     * 初始化View控件等
     */
    protected void setupViews() {
    }

    /**
     * Hook called after initData and before setupViews with the saved state, which is null on a
     * fresh start; the default does nothing.
     */
    protected void initState(Bundle savedInstanceState) {

    }

    /**
     * True from the start of onDestroy onward; onCreate resets it to false.
     */
    public boolean isDestroying() {
        return isDestroying;
    }

    @Override
    protected void onDestroy() {
        isDestroying = true;
        // releaseResources runs while views are still bound, so subclasses can still reach their
        // bound fields there; unbind comes after and nulls them.
        releaseResources();
        unregisterReceiver(homeKeyReceiver);
        unbinder.unbind();
        super.onDestroy();
    }

    /**
     * 重写方法以回收activity中资源等
     */
    protected abstract void releaseResources();

    private BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {

        final String SYSTEM_REASON = "reason";
        final String SYSTEM_HOME_KEY = "homekey";
        final String SYSTEM_GLOBAL_ACTIONS_KEY = "globalactions";
        final String SYSTEM_RECENT_APPS_KEY = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (reason != null) {
                    Logger.i("HomeWatcher", "action:" + action + ",reason:" + reason);
                    // 每个页面都注册了接收器，只由第一个上报（上报后 lastLogTime 归零，回到前台时再设）
                    if (reason.equals(SYSTEM_HOME_KEY) && PathConfig.lastLogTime != 0) {// 按下Home键
                        // reportUsageTime must run first, since it reads lastLogTime as the start
                        // time before zeroing it.
                        reportUsageTime();
                        reportLeavingApp(1);
                        AppPrefs.markNotFirst(context);
                    }else if(reason.equals(SYSTEM_RECENT_APPS_KEY)){
                        //最近任务键
                    }
                }
            }
        }
    };

    /**
     * Sends a one-entry JSON array with code 1001 whose info holds startTime (lastLogTime) and
     * endTime (now), both shifted by the stored server time difference; e.g. a local start of
     * 1000, now 61000 and a difference of 500 give startTime 1500 and endTime 61500, a 60 s
     * session.
     */
    public void reportUsageTime(){
        try {
            long time = System.currentTimeMillis() + AppPrefs.getServerDiffTime(this);
            JSONArray clickLogs = new JSONArray();
            JSONObject clickLog = new JSONObject();
            clickLog.put("name", "average_users_use_times");
            clickLog.put("code", "1001");
            // The id joins a random UUID with the timestamp, so each upload carries a distinct id.
            clickLog.put("clickId", UUID.randomUUID().toString() + "-" + time);
            clickLog.put("time", time);
            clickLog.put("isNetwork", NetworkUtil.getNetworkType(this));
            clickLog.put("clickVal", 1);

            JSONObject info = new JSONObject();
            info.put("startTime", PathConfig.lastLogTime + AppPrefs.getServerDiffTime(this));
            info.put("endTime", time);
            clickLog.put("info", info);

            clickLogs.put(clickLog);
            // The upload gets a null callback, so its result is not observed here; any exception
            // while building or sending is only printed.
            ApiService.getInstance(this).uploadClickLogs(clickLogs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The reset runs even when building or uploading threw, so a failed report is never resent
        // with the same start time.
        PathConfig.lastLogTime = 0;
    }

    /**
     * Sends a leaving-app event (code 4001) carrying the caller's type in info; unlike
     * reportUsageTime its time is plain device time with no server offset, and it changes no
     * shared state.
     */
    public void reportLeavingApp(int type){
        try {
            long time = System.currentTimeMillis();
            JSONArray clickLogs = new JSONArray();
            JSONObject clickLog = new JSONObject();
            clickLog.put("name", "leaving_app");
            clickLog.put("code", "4001");
            clickLog.put("clickId", UUID.randomUUID().toString() + "-" + time);
            clickLog.put("time", time);
            clickLog.put("isNetwork", NetworkUtil.getNetworkType(this));
            clickLog.put("clickVal", 1);

            JSONObject info = new JSONObject();
            info.put("type", type);//1 ：Home键按键
            clickLog.put("info", info);

            clickLogs.put(clickLog);
            ApiService.getInstance(this).uploadClickLogs(clickLogs, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
