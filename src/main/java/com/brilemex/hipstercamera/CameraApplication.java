/*
 * Creates one interstitial ad when the process starts, with its ad unit id read from a string
 * resource, and hands that same object to every caller of the getter.
 */
package com.brilemex.hipstercamera;

import android.app.Application;

import com.google.android.gms.ads.InterstitialAd;

public class CameraApplication extends Application {
	private InterstitialAd interstitialAd;

	@Override
	public void onCreate() {
		super.onCreate();
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.adUnitIdInterstitial));
	}

	public InterstitialAd getInterstitialAd() {
		return interstitialAd;
	}
}
