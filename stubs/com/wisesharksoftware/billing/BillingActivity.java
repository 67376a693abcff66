// Stand-in for the maker's billing activity (com.wisesharksoftware.billing), written from
// GallerySplashActivity: keeps what was bought and shows or hides the remove-ads button.
// Its store, mService, is the stand-in IInAppBillingService, which never sells anything by itself.
package com.wisesharksoftware.billing;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.smsbackupandroid.lib.SettingsHelper;
import com.wisesharksoftware.ui.BaseActivity;

public abstract class BillingActivity extends BaseActivity {
	private static final String PURCHASED = "purchased_";
	protected IInAppBillingService mService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mService = new IInAppBillingService(this);
	}

	public static boolean isItemPurchased(Context context, String id) {
		return SettingsHelper.getBoolean(context, PURCHASED + id, false);
	}

	protected void setItemPurchased(String id, boolean purchased) {
		SettingsHelper.setBoolean(this, PURCHASED + id, purchased);
		onItemPurchased(id, purchased);
	}

	protected void onItemPurchased(String id, boolean isSuccessful) {
	}

	public void hideRemoveAdsButton() {
		View button = getRemoveAdsButton();
		if (button != null) {
			button.setVisibility(View.INVISIBLE);
		}
	}

	public void showRemoveAdsButton() {
		View button = getRemoveAdsButton();
		if (button != null && !isItemPurchased(this, getRemoveAdsPurchaseId())) {
			button.setVisibility(View.VISIBLE);
		}
	}

	// GallerySplashActivity keeps this flag itself
	public void setShowRemoveAdsButton(boolean show) {
	}

	protected boolean isBillingSupported() {
		return mService != null;
	}

	protected abstract void purchaseItem(String id);

	protected abstract View getRemoveAdsButton();

	protected abstract String getRemoveAdsPurchaseId();
}
