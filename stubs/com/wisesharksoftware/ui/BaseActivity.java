// Stand-in for the maker's base activity (com.wisesharksoftware.ui), written from its subclasses:
// sets the content view by orientation and makes the rate dialog that MarketingHelper leads to.
package com.wisesharksoftware.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class BaseActivity extends FragmentActivity {
	public static final int RATE_DIALOG = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		setContentView(landscape ? getLandscapeLayout() : getPortraitLayout());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != RATE_DIALOG) {
			return super.onCreateDialog(id);
		}
		return new AlertDialog.Builder(this)
			.setTitle(getApplicationInfo().loadLabel(getPackageManager()))
			.setMessage("Do you like this app? Please rate it.")
			.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
					} catch (ActivityNotFoundException e) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
					}
				}
			})
			.setNegativeButton("Later", null)
			.create();
	}

	protected boolean isFullVersion() {
		return getPackageName().contains("full");
	}

	protected abstract int getRootLayout();

	protected abstract int getPortraitLayout();

	protected abstract int getLandscapeLayout();

	protected abstract String getFlurryKey();
}
