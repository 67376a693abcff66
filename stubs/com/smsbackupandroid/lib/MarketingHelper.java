// Stand-in for the maker's marketing library (com.smsbackupandroid.lib), written from its callers:
// counts the opens that lead to the rate dialog (the dialog itself is BaseActivity's, id 1);
// reportRetantion is an analytics report and only logs here.
package com.smsbackupandroid.lib;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MarketingHelper {
	private static final String DEFAULT_CONDITION = "RATE_CONDITION";
	private final Context context;
	private final String conditionKey;

	public MarketingHelper(Activity activity, Context context) {
		this(activity, context, DEFAULT_CONDITION);
	}

	public MarketingHelper(Activity activity, Context context, String conditionKey) {
		this.context = context;
		this.conditionKey = conditionKey;
	}

	public void updateRateCondition() {
		SettingsHelper.setInt(context, conditionKey, SettingsHelper.getInt(context, conditionKey, 0) + 1);
	}

	public boolean showRate(int count) {
		return SettingsHelper.getInt(context, conditionKey, 0) >= count;
	}

	public static void reportRetantion(Context context, String event) {
		Log.d("MarketingHelper", "retention report: " + event);
	}
}
