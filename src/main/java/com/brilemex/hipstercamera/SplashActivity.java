/*
 * Runs the startup splash: it loads OpenCV and the processing native library once per process, may
 * show an interstitial ad, copies assets, then opens GallerySplashActivity and finishes. When ads
 * apply, the ad listener drives the flow: a loaded or failed ad starts the asset copy, the copy's
 * completion shows the ad, and closing it opens the main screen. Otherwise the copy starts at once
 * and its completion opens the main screen. onCreate also registers the four pack product ids and,
 * for the retro workflow, turns leftover pack preset files into product ids.
 */
package com.brilemex.hipstercamera;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.smsbackupandroid.lib.SettingsHelper;
import com.wisesharksoftware.ad.Banner;
import com.wisesharksoftware.core.CopyAssetsAsyncTask;
import com.wisesharksoftware.core.opnecv.OpenCVLoader;
import com.wisesharksoftware.ui.BaseSplashActivity;

import java.io.File;

public class SplashActivity extends BaseSplashActivity {
	
	public static final String OpenCVLoaderStatus = "OpenCVLoaderStatus";
	
	/**
	 * Written only by the static initializer; stays false if OpenCV init fails or throws.
	 */
	private static boolean openCVLoaderStatus = false;
	
	private static final int[] splashResources = new int[]{
		R.drawable.splash1,
    };
	
	private Banner banner;
	InterstitialAd mInterstitialAd;
	
    static {
		// Runs once when the class loads. Failures go to ExceptionHandler and do not stop the
		// splash.
		try {
			openCVLoaderStatus = OpenCVLoader.initDebug();
		} catch (Exception e) {
			e.printStackTrace();
			new ExceptionHandler(e, "InitOpenCVError");
		}
		// Catches Error because System.loadLibrary reports a missing library with
		// UnsatisfiedLinkError, which is not an Exception.
		try {
			System.loadLibrary("processing");
		} catch (Error e) {
			e.printStackTrace();
			new ExceptionHandler(e, "LoadLibrary");
		}
		
    }
	
	protected boolean isFullVersion () {
		String packageName = getPackageName();
		return packageName.contains("full");
	}
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// checkInterstitialAd repeats this condition in negated form and reads mInterstitialAd
		// only when it holds, the only case where it is assigned; change both together.
		if (!isFullVersion() && isBannerEnabled() &&
				!GallerySplashActivity.isItemPurchased(this, "remove_ads") &&
				!isUnlockedByInstalledVersion() &&
				!isUnlockedAll()) 
		{
			CameraApplication app = (CameraApplication) getApplication();
			mInterstitialAd = app.getInterstitialAd();
			
			// Set before loadAd so no callback is missed. Both load outcomes start the asset copy,
			// so the copy waits until the ad request settles.
			mInterstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					// Once an ad is shown, closing it is the only path to the main screen.
					loadMainActivity();
				}
				@Override
				public void onAdLoaded() {
					copyAssets();
				}
				@Override
				public void onAdFailedToLoad(int errorCode) {
					copyAssets();
				}
			});
			AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice("B3B7A73DA02B2C96E53A7B5F615EB4C4")
				.build();			
			mInterstitialAd.loadAd(adRequest);

		} else {
			copyAssets();
		}
		
		// Tracking failures are reported but do not block startup.
		try {
			AppsFlyerLib.setAppsFlyerKey(getString(R.string.appsFlyerKey));
	        AppsFlyerLib.sendTracking(getApplicationContext());
		} catch (Exception e) {
			new ExceptionHandler(e, "AppsFlyerStartError");
		}
        
        // Each id is added only if absent, so repeated launches add no second copy.
        if (!GallerySplashActivity.getProductIds(this).contains("pack_bw"))
        	GallerySplashActivity.addProductId(this, "pack_bw");
        if (!GallerySplashActivity.getProductIds(this).contains("pack_classic"))
        	GallerySplashActivity.addProductId(this, "pack_classic");
        if (!GallerySplashActivity.getProductIds(this).contains("pack_faded"))
        	GallerySplashActivity.addProductId(this, "pack_faded");
        if (!GallerySplashActivity.getProductIds(this).contains("pack_vibrant"))
        	GallerySplashActivity.addProductId(this, "pack_vibrant");
        
        // Retro workflow only: each pack preset file found under the external files dir is deleted
        // and its product id added.
        if (getResources().getString(R.string.workflow).equals("retro")) {
	        File packFile = new File (getExternalFilesDir(null) 
	        	+ "/assets/preset_retro_pack1_black_white.txt");
	        if (packFile.exists()) {
	        	packFile.delete();
	        	GallerySplashActivity.addProductId(this, "pack_bw");
	        }
	        packFile = new File (getExternalFilesDir(null) 
		        	+ "/assets/preset_retro_pack1_classic.txt");
	        if (packFile.exists()) {
	        	packFile.delete();
	        	GallerySplashActivity.addProductId(this, "pack_classic");
	        }
	        packFile = new File (getExternalFilesDir(null) 
		        	+ "/assets/preset_retro_pack1_faded.txt");
  	        if (packFile.exists()) {
  	        	packFile.delete();
  	        	GallerySplashActivity.addProductId(this, "pack_faded");
  	        }
  	        packFile = new File (getExternalFilesDir(null) 
			        	+ "/assets/preset_retro_pack1_vibrant.txt");
  	        if (packFile.exists()) {
  	        	packFile.delete();
  	        	GallerySplashActivity.addProductId(this, "pack_vibrant");
  	        }
        }
    }
	/**
	 * The four strings are the task's asset parameters. The result is ignored, so the ad check
	 * runs whether the copy succeeds or fails.
	 */
	private void copyAssets() {
		new CopyAssetsAsyncTask(getApplicationContext()){
				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					checkInterstitialAd();
				}
		}.execute("", "sd", "sd/square", "drawable");
	}
	
	/**
	 * If the ad has not loaded by the time the copy finishes, the main screen opens at once and
	 * the ad is skipped.
	 */
	private void checkInterstitialAd() {
		if ( isFullVersion() || !isBannerEnabled() 
			|| GallerySplashActivity.isItemPurchased(this, "remove_ads") 
			|| isUnlockedByInstalledVersion() ||  isUnlockedAll() )
		{
			loadMainActivity();
		} else {
			if (mInterstitialAd.isLoaded())
				mInterstitialAd.show();
			else
				loadMainActivity();
		}
	}
	
	/**
	 * finish removes the splash, so Back does not return to it.
	 */
	private void loadMainActivity() {
    	Intent intent = new Intent();
		intent.setClass(this, GallerySplashActivity.class);
		startActivity(intent);
		finish();
	}
	
	public boolean isUnlockedAll() {
		return getResources().getBoolean(R.bool.unlocked_all);
	}
	
	public void onStart() {
		super.onStart();
		// Copies the static load result into settings on every start, for later reads through
		// SettingsHelper.
		SettingsHelper.setBoolean(this, OpenCVLoaderStatus, openCVLoaderStatus);
		
	}
	public void onStop() {
		super.onStop();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.splash_screen;
	}

	@Override
	protected int[] getSplashResources() {
		return splashResources;
	}

	@Override
	protected int getSplashId() {
		return R.id.splash;
	}

	/**
	 * Left empty; navigation happens through loadMainActivity.
	 */
	@Override
	protected void startMainActivity() {
	}

	@Override
	protected int getSplashAppOfTheDay() {
		return R.drawable.splash_app_of_the_day;
	}

	protected void onItemPurchased(String itemId, boolean isPurchased) {
	}

	protected String getItemPurchasedNotification(String itemId,
			boolean isPurchased) {
		return null;
	}

	protected View getRemoveAdsButton() {
		return null;
	}

	protected String getRemoveAdsPurchaseId() {
		return "remove_ads";
	}

	public boolean isSplashBannerEnabled() {
		return false;
	}

	protected void onRestoreFinished() {
		Log.d("BILLING", "Show banner");
		banner = null;
	}

	protected int getRootLayout() {
		return R.layout.splash_screen;
	}

	protected int getPortraitLayout() {
		return R.layout.splash_screen;
	}

	protected int getLandscapeLayout() {
		return R.layout.splash_screen;
	}

	protected String getFlurryKey() {
		return getString(R.string.flurryApiKey);
	}
	
	/**
	 * Unlike the ad gate in onCreate, this ignores the remove_ads purchase and the unlocked_all
	 * flag.
	 */
	public boolean IsAdsHidden() {
		return isFullVersion() || isUnlockedByInstalledVersion() || !isBannerEnabled() ;
	}
	
	/**
	 * True when the stored APP_INSTALL_VERSION equals any entry of unlocked_versionnames; the loop
	 * stops at the first match.
	 */
	public boolean isUnlockedByInstalledVersion() {
		String unlockedVersion = "";
		boolean isUnlocked = false;
		String version = SettingsHelper.getString(getApplicationContext(),
				"APP_INSTALL_VERSION", "");

		String[] mStringArray = getResources().getStringArray(R.array.unlocked_versionnames);
		for (int k = 0; k < mStringArray.length; k++) {
			unlockedVersion = mStringArray[k];

			if (version.equals(unlockedVersion)) {
				isUnlocked = true;
				break;
			}
		}
		return isUnlocked;
	}
	public boolean isBannerEnabled() {
		return getResources().getBoolean(R.bool.banner_enabled);
	}

}
