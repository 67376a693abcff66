// Stand-in for the app store's in-app billing service (no store here). It always answers unpaid:
// RESPONSE_CODE 0 and a BUY_INTENT that nothing on this machine answers, so nothing is bought
// unless a test's own call hands the activity a paid answer.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * A plain class here, while the real IInAppBillingService is an AIDL interface bound from the
 * store.
 */
public class IInAppBillingService {
	private final Context context;

	public IInAppBillingService(Context context) {
		this.context = context;
	}

	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException {
		Intent purchase = new Intent("com.android.vending.billing.PURCHASE").putExtra("ITEM_ID", sku);
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}
}
