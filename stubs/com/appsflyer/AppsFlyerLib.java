// Stand-in for the AppsFlyer analytics SDK (com.appsflyer): it only logs.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyerLib";

	public static void setAppsFlyerKey(String key) {
		Log.d(TAG, "key set");
	}

	public static void sendTracking(Context context) {
		Log.d(TAG, "tracking");
	}

	public static void sendTrackingWithEvent(Context context, String key, String event, String value) {
		Log.d(TAG, "event " + event + " " + value);
	}
}
