// Stand-in for the maker's ad banner (com.wisesharksoftware.ad): there is no ad network here,
// so it shows no ad.
package com.wisesharksoftware.ad;

import android.app.Activity;

public class Banner {

	public Banner(Activity activity, int type, String adUnitId, boolean interstitial) {
	}
}
