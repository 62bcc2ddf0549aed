/*
 * Wraps the Flurry analytics agent in static helpers. init builds the agent with logging on and
 * sets the user id to the device udid each time a session starts. The log methods forward event
 * names, and logEventTimed and endEvent mark the start and end of a timed event by the same id.
 */
package com.cyvilix.comics.now.utils;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Flurry 工具类
 *
 */
public class FlurryHelper {
	
	public static void init(Context context) {
		new FlurryAgent.Builder().withLogEnabled(true).withListener(new FlurryAgentListener() {	
			@Override
			public void onSessionStarted() {
				String udid = DeviceInfoUtils.getUdid();
				Logger.d("FlurryHelper", "udid = " + udid);
				FlurryAgent.setUserId(udid);
			}
		}).build(context, "YOUR_FLURRY_API_KEY");
	}
	
    public static void logEvent(String eventId) {
        FlurryAgent.logEvent(eventId);
    }

    public static void logEventTimed(String eventId) {
        FlurryAgent.logEvent(eventId, true);
    }

    public static void endEvent(String eventId) {
        FlurryAgent.endTimedEvent(eventId);
    }

    /**
     * The single value is sent under the fixed parameter key "type".
     */
    public static void logEventWithParam(String eventId, String param) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", param);
        FlurryAgent.logEvent(eventId, params);
    }

}
