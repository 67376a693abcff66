/*
 * Runs the app's single host screen: it puts one fragment at a time into the containerAllFragment
 * container, shows a camera-choice pager, and handles the remove-ads button and in-app purchases.
 * onCreate picks the first fragment, wires the buttons, may show a rating dialog, and builds the
 * pager. From then on, onAttachFragment and onBackPressed keep the static currentFragmentTag in
 * step with the fragment on screen, and that tag decides pager visibility, the button and the back
 * key. A purchase starts in purchaseItem and returns through onActivityResult (request 1001).
 * onItemPurchased records bought product IDs in the "productIds" SharedPreferences file, which the
 * static helpers read and write.
 */
package com.brilemex.hipstercamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;

import com.appsflyer.AppsFlyerLib;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.smsbackupandroid.lib.MarketingHelper;
import com.smsbackupandroid.lib.SettingsHelper;
import com.wisesharksoftware.ad.Banner;
import com.wisesharksoftware.billing.BillingActivity;
import com.wisesharksoftware.billing.BillingService;
import com.wisesharksoftware.billing.ResponseHandler;
import com.wisesharksoftware.billing.SimplePurchaseObserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GallerySplashActivity extends BillingActivity {
	/**
	 * Assigned only in tryToShowInterstitial, which resets it to null and creates an interstitial
	 * only when every ad condition holds.
	 */
	private Banner banner;
	/**
	 * Static so that GallerySplashFragment can show the pager after leaving the splash screen;
	 * onResume looks it up again for the current view tree.
	 */
	public static ViewPager pager;
	public static final String PACK_ALL_ID 		= "pack_all";
	public static final String PACK_CAMERAS_ID 	= "all_cameras";
	private String eventId = "splash";
	private boolean firstAdRecieved = false;
	/**
	 * Tag of the fragment now shown in the container. onAttachFragment and onBackPressed update
	 * it, onSaveInstanceState saves it, and onKeyDown and onStart read it.
	 */
	private static String currentFragmentTag = "GallerySplashFragment";
	public final static String CURRENT_FRAGMENT_TAG = "CURRENT_FRAGMENT_TAG";
	public static final int BUY_DIALOG = 5;
	/**
	 * Works out to 121. onActivityResult compares it with the result code, not the request code,
	 * and then buys the "product_id" extra.
	 */
	public static final int BUY_DIALOG_CODE = BUY_DIALOG + 116;
	private static final String BILLING_LOG_TAG = "WisesharkBilling";
	public static final String REMOVE_ADS_ID = "remove_ads";
	/**
	 * Selected camera page, kept in range by onPageSelected. It is saved through setLastUsedCamera
	 * when a camera is opened and read back in onCreate.
	 */
	public static int cameraPosition =0;
	public static int processingPosition = 0;
	public static List<String> originalFileNames = new ArrayList<String>();
	public static List<Uri> imgUris = new ArrayList<Uri>();
	public static List<Boolean> originalFileTypes = new ArrayList<Boolean>();
	public static boolean ads_show = false;
	private static final String LAST_USED_CAMERA = "last_used_camera";
	private static final String RATE_CONDITION_OPEN = "RATE_CONDITION_OPEN";
	private static final String OPEN_AFTER_INSTALL = "OPEN_AFTER_INSTALL";
	private ProgressDialog progressDialog;
	private BillingService mBillingService;
	private SimplePurchaseObserver mPurchaseObserver;
	private MarketingHelper marketingHelper;
	private Handler mHandler = new Handler();
	private boolean billingSupported = false;
	private String developerPayload = null;
	private boolean billingRequest = false;
	private boolean isFirstRestoreTransaction = false;
	private String lastProductId = null;
	private boolean showProgressDialog = false;
	private boolean showRemoveAdsButton = false;
	/**
	 * Dialog ids for showDialog; RATE is raised from onCreate when the marketing helper asks for
	 * it.
	 */
	private final class Dialogs {
    	private static final int RATE 			= 1;
	};
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
        	// Keeps the display awake while this activity is in front; a failure here is only
        	// logged.
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	 	} catch (Exception e) {
	 		e.printStackTrace();
	 	}
        
        // A saved tag means the activity is being recreated and the fragment manager restores its
        // own fragments, so createFragment adds nothing. Only a fresh launch passes null.
        createFragment(savedInstanceState!=null ? savedInstanceState.getString(CURRENT_FRAGMENT_TAG) : null);
        
        try {
        	// The layout may lack the remove-ads button, hence the null check. A click hides the
        	// button before starting the remove_ads purchase so it cannot be pressed twice during
        	// the flow.
        	View button = getRemoveAdsButton();
			if (button!=null) {
		        button.setOnClickListener( new OnClickListener() {
		     		public void onClick(View v) {
		     			hideRemoveAdsButton();
		    			purchaseItem(getRemoveAdsPurchaseId());
					}
		    	});
			}

	        ImageView imgPromoView = (ImageView)findViewById(R.id.imgPromoView);
	        imgPromoView.setOnClickListener(new OnClickListener() {
	     		public void onClick(View v) {
	     			// A store link opened through a browsable VIEW intent; no
	     			// ActivityNotFoundException is caught here.
	     			String uri = "http://app.appsflyer.com/com.wisesharksoftware.epicclubber?pid=Lomo Camera App&c=Epic Clubber Promo";
	    			Intent gotoMarketIntent = new Intent();
	    			gotoMarketIntent.setAction(Intent.ACTION_VIEW);
	    			gotoMarketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
	    			gotoMarketIntent.setData(Uri.parse(uri));
	     			startActivity(gotoMarketIntent);	
				}
	    	});
			
        } catch (Exception exception) {
        	exception.printStackTrace();
        	new ExceptionHandler(exception, "OnCreate_AdsError");
			throw new RuntimeException(exception);
        }
        
        try {
            // The helper is built with RATE_CONDITION_OPEN as its counter key. updateRateCondition
            // runs before showRate(5) so that this open is counted before the dialog decision is
            // made.
            if(marketingHelper==null) {
                    marketingHelper = new MarketingHelper(this, this, RATE_CONDITION_OPEN);
            }
            
            if(marketingHelper!=null) {
            	marketingHelper.updateRateCondition();
                if(marketingHelper.showRate(5)) {
                    showDialog(Dialogs.RATE);
                } 
            }            
        } catch (Exception exception) {
        	exception.printStackTrace();
        	new ExceptionHandler(exception, "OnCreate_MarketingHelperError");
			throw new RuntimeException(exception);
        }
		
		try {
			// CameraPageFragment keeps its context and package name statically, so both must be
			// set before the adapter below creates any page.
			CameraPageFragment.setContext(this);
			CameraPageFragment.setPackagename(getPackageName());
			
			pager = (ViewPager) findViewById(R.id.cameraPager);	        
		    // Each position gets a new CameraPageFragment whose "page" argument is the position.
		    // The page count is the number of camera presets, read again each time it is
		    // requested.
		    pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			    	@Override
			        public Fragment getItem(int pos) {
			    		CameraPageFragment fragment = new CameraPageFragment();	        		
			    		Bundle args = new Bundle();
			    		args.putInt("page", pos);
			    		fragment.setArguments(args);
			    		
			    		// Tapping a camera puts CameraPreviewFragment in the container on the back
			    		// stack, so back returns here. It also hides the pager and saves
			    		// cameraPosition as the last used camera.
			    		fragment.setCameraOnClick( new OnClickListener() {
			         		public void onClick(View v) {
			         			try {
				         			Fragment newFragment = new CameraPreviewFragment();
				         		    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				         		    transaction.replace(R.id.containerAllFragment, newFragment, "CameraPreviewFragment");
				         		    transaction.addToBackStack(null);
				         		    // commitAllowingStateLoss avoids the exception a normal commit
				         		    // throws after state is saved, at the price of the change
				         		    // possibly not being restored.
				         		    transaction.commitAllowingStateLoss();
				         		    pager.setVisibility(View.GONE);
				         		    setLastUsedCamera(GallerySplashActivity.this, cameraPosition);
			         			} catch (Exception ex) {
			         				ex.printStackTrace();
			         				new ExceptionHandler(ex, "CameraClickError");
								}
							}
			        	});
			    		return fragment;
			        }
		
			        @Override
			        public int getCount() {
				        return CameraListFragment.getPresets(getApplicationContext(), false).getCameraPresets().length;
				    }
			    });
			
			pager.setOnPageChangeListener(new SimpleOnPageChangeListener() {
		        public void onPageScrollStateChanged(int state) {
		        }
	
		        public void onPageSelected(int page) {
		        	// The modulo keeps cameraPosition within the preset range: with 5 presets,
		        	// page 7 gives 7 % 5 = 2.
		        	int count  = CameraListFragment.getPresets(GallerySplashActivity.this, false).getCameraPresets().length;
		        	CameraListFragment.indicateCurrentPage(page, count);
		        	cameraPosition = page%count;
		        }
	    	});
		    
		    // The pager stays hidden until the user leaves the splash screen. It is still
		    // positioned on the last used camera so it opens there.
		    pager.setVisibility(View.GONE);
		    cameraPosition = getLastUsedCamera(GallerySplashActivity.this);
		    pager.setCurrentItem(cameraPosition);
		    
		} catch (Exception exception) {
        	exception.printStackTrace();
        	new ExceptionHandler(exception, "OnCreate_CameraPageFragmentError");
			throw new RuntimeException(exception);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// Saving the static tag is what makes the next onCreate skip createFragment's initial
    	// transaction.
    	outState.putString(CURRENT_FRAGMENT_TAG, currentFragmentTag);
    }
    
    /**
     * Runs only when no tag was saved. If the launch intent carries a processing position of 0 or
     * more, the camera and processing choices are saved and the preview opens directly. Otherwise
     * the use_choose_screen resource chooses between the splash screen and the camera list.
     */
    private void createFragment(String currentFragmentTag) {
    	try {
	    	if (currentFragmentTag == null) {
		    	boolean useChooseScreen = getResources().getBoolean(R.bool.use_choose_screen);
		    	if (ProcessingListActivity.getPosition(getIntent()) >= 0) {
		    		setLastUsedCamera(this, CameraListFragment.getPosition(getIntent()));
		    		ChooseProcessingFragment.setLastUsedProcessing(this, ProcessingListActivity.getPosition(getIntent()));
		    		commitTransaction(new CameraPreviewFragment(), "CameraPreviewFragment");
		    	} else if (useChooseScreen) {
		    		Fragment fragment = new GallerySplashFragment();
		    		commitTransaction(fragment, GallerySplashFragment.FRAGMENT_TAG);
		    	} else {
		    		Fragment fragment = new CameraListFragment();
		    		commitTransaction(fragment, "CameraListFragment");
		    	}
	    	}
	 	} catch (Exception exception) {
        	exception.printStackTrace();
        	new ExceptionHandler(exception, "OnCreate_FragmentError");
			throw new RuntimeException(exception);
        }
    	
    }
    
    /**
     * Replaces the container without adding to the back stack, so this becomes the bottom screen.
     * Failures are reported but not rethrown.
     */
    private void commitTransaction(Fragment fragment, String fragmentTag) {
    	try {
    	    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    	    transaction.replace(R.id.containerAllFragment, fragment, fragmentTag);
    	    transaction.commitAllowingStateLoss();
	 	} catch (Exception exception) {
	 		exception.printStackTrace();
        	new ExceptionHandler(exception, "CommitTransactionError");
        }
    }
    @Override
	protected void purchaseItem(String id) {
		try {
			Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), id, "inapp", developerPayload);
			// Item already owned
	        if (buyIntentBundle.getInt("RESPONSE_CODE") == 7) {
	        	try {
		            // The item is marked bought locally without going through the purchase UI.
		            hideAds();
		    		setItemPurchased(id, true);
	        	} catch(Exception ex) {
	        		ex.printStackTrace();
	        	}
	        } else {
	        	PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		        startIntentSenderForResult(pendingIntent.getIntentSender(),
		            1001, new Intent(), 0, 0, 0);
	        }
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (IntentSender.SendIntentException e) {
			e.printStackTrace();
		}
	}
    
    @Override
    public void onStart() {
        super.onStart();
        
        try {
        	// The button starts hidden on every start and is shown again only when all the checks
        	// below pass.
        	View btn = getRemoveAdsButton();
			if (btn!=null)
				btn.setVisibility(View.INVISIBLE);
			if(!getResources().getString(R.string.workflow).equals("retro")) {
	        	// The flag needs a paid-for build to be absent, no unlocking install version,
	        	// banners and billing on, and remove_ads not yet bought.
	        	showRemoveAdsButton = 	!isFullVersion() && 
										!isUnlockedByInstalledVersion() && 
										isBannerEnabled() && 
										isBillingSupported() &&
										!isItemPurchased(GallerySplashActivity.this, getRemoveAdsPurchaseId());
			}

			if(!getResources().getString(R.string.workflow).equals("retro")) {
				// getPurchasesCount is 0 exactly when remove_ads is not bought. In any other case,
				// including a full version or an unlocking install, the ads button is turned off.
				if(!isFullVersion() && !isUnlockedByInstalledVersion() && getPurchasesCount(GallerySplashActivity.this) <= 0 && isBannerEnabled()){
					 if (firstAdRecieved && currentFragmentTag != "ChooseProcessingFragment" && currentFragmentTag != "CameraPreviewFragment") {
						 showRemoveAdsButton();
					 }
				} else {
					hideAds();
				}
			}
        } catch (Exception exception) {
        	exception.printStackTrace();
        	new ExceptionHandler(exception, "OnStart_Error");
			throw new RuntimeException(exception);
        }

		// Reported on each start. It runs after the try block, so a setup failure, which is
		// rethrown, skips it.
		MarketingHelper.reportRetantion(this, null);
    }
	
	/**
	 * True only when the unlocked_all boolean resource is set.
	 */
	public boolean isUnlockedAll() {
		boolean result = false;
		if (getResources().getBoolean(R.bool.unlocked_all)) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Only acts when the interstitial_enabled resource is true and the workflow is not "retro".
	 * The banner is created with the interstitial ad unit only if no purchase, full version,
	 * install-version unlock or global unlock applies.
	 */
	public void tryToShowInterstitial() {
		if (getResources().getBoolean(R.bool.interstitial_enabled) && !getResources().getString(R.string.workflow).equals("retro")){ 
			
			getProductIds(this);
			
				banner = null;
				if(!isFullVersion() && isBannerEnabled() &&  
						!isItemPurchased(this, REMOVE_ADS_ID) &&
						!isUnlockedByInstalledVersion() &&
						!isUnlockedAll()) {
					banner = new Banner(GallerySplashActivity.this, 1, getString(R.string.adUnitIdInterstitial), true);
				}
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The static pager may still point at a previous instance's view, so it is fetched again
		// from this layout.
		pager = (ViewPager) findViewById(R.id.cameraPager);
	}
	@Override
  	public void onPause() {
  	      super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
  	protected void onDestroy() {
		// Unbinds and stops the billing service, unregisters the purchase observer and dismisses
		// any progress dialog before super.onDestroy. Errors are only logged so that
		// super.onDestroy still runs.
		try {
			if (mBillingService != null) {
				mBillingService.unbind();
	        }
	        ResponseHandler.unregister(mPurchaseObserver);
	        stopService(new Intent(this, BillingService.class));
			
			if(progressDialog!=null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			new ExceptionHandler(ex, "BillingServiceUnbind");
		}
		
        super.onDestroy();
  	}
	
	@Override
	protected void onItemPurchased(String id, boolean isSuccessful) {
		
		Log.d("AAA", "----------- onItemPurchased");
		
		
        if(id!=null && isSuccessful) {

        	addProductId(this, id);
        	    		
        	AppsFlyerLib.sendTrackingWithEvent(getApplicationContext(), getString(R.string.appsFlyerKey), "Purchase", PACK_ALL_ID.equals(id) ? "3.99" : "0.99");
        	
			List<String> productIds = getProductIds(this);
			for (int i = 0; i < productIds.size(); i++) {
				ChooseProcessingFragment.unlockByProductId(this, productIds.get(i));
			}
			
			if(REMOVE_ADS_ID.equals(id)) {
				ChooseProcessingFragment.unlockByProductId(this, "pack_bw");		
			}
        	
        	hideAds();
		}        
	}
	
	/**
	 * The list is stored as a count plus numbered keys: a count of 2 reads productId0 and
	 * productId1. A null context returns an empty list, and a missing key reads as "".
	 */
	public static List<String> getProductIds(Context context) {
		Log.d("AAA", "----------- getProductIds");
		List<String> list = new ArrayList<String>();
		if(context != null){			
			SharedPreferences sPref = context.getSharedPreferences("productIds", MODE_PRIVATE);
			int size = sPref.getInt("ProductIdsCount", 0);
			for (int i = 0; i < size; i++) {
				String s = sPref.getString("productId" + i, "");
				Log.d("AAA", "----------- getProductIds =>" + s);
				list.add(s);
			}
		}
		return list;
	}
	
	/**
	 * Writes the new count and keys 0 to size-1. Older keys at higher indexes stay in the file but
	 * are never read because the count limits reads. commit writes synchronously.
	 */
	public static void setProductIds(Context context, List<String> list){
		SharedPreferences sPref = context.getSharedPreferences("productIds", MODE_PRIVATE);
		SharedPreferences.Editor ed = sPref.edit();
		
		ed.putInt("ProductIdsCount", list.size());
		
		for (int i = 0; i < list.size(); i++) {
			String key = "productId" + i;
			String value = list.get(i);
			
			ed.putString(key, value);
		}
		ed.commit();
	}
	
	/**
	 * Reads, appends and writes back the whole list without checking for duplicates, so buying the
	 * same ID twice stores it twice.
	 */
	public static void addProductId(Context context, String productId) {
		List<String> list = getProductIds(context);
		list.add(productId);
		setProductIds(context, list);
	}
	/**
	 * The message depends only on success, not on which item was bought.
	 */
	protected String getItemPurchasedNotification(String id, boolean isSuccessful) {
		if(isSuccessful)
			return getString(R.string.remove_ads_purchased_ok);
		else 
			return getString(R.string.remove_ads_purchased_error);
	}
	
	protected String getBillingUnavailableNotification() {
		return getString(R.string.remove_ads_purchased_error);
	}
	
	@Override
	protected int getRootLayout() {
		return R.layout.fragment;
	}
	protected String getBString() {
		return null;
	}
	
	@Override
	protected int getPortraitLayout() {
		return R.layout.fragment;
	}

	@Override
	protected int getLandscapeLayout() {
		return R.layout.fragment;
	}
	@Override
	protected String getFlurryKey() {
		return getString(R.string.flurryApiKey);
	}
	
  	@Override
	protected View getRemoveAdsButton() {
		return findViewById(R.id.remove_ads_button);
	}
	@Override	
	protected String getRemoveAdsPurchaseId() {
		return REMOVE_ADS_ID;
	}
	/**
	 * Only remove_ads is counted, so the result is always 0 or 1.
	 */
	public static int getPurchasesCount(Context context){
		
    	int count = 0;
    	if (isItemPurchased(context, REMOVE_ADS_ID)) {count = count + 1;}
 
    	return count;
    }
  	/**
  	 * Turns off only the remove-ads button and its flag; banner is not touched.
  	 */
  	private void hideAds() {
    	hideRemoveAdsButton();
    	setShowRemoveAdsButton(false);
	}
	
	public boolean isBannerEnabled() {
		return getResources().getBoolean(R.bool.banner_enabled);
	}
	public boolean isSplashBannerEnabled() {
		return false;
	}
	
	/**
	 * Unlocked only when the stored APP_INSTALL_VERSION string exactly equals one entry of the
	 * unlocked_versionnames array.
	 */
	public boolean isUnlockedByInstalledVersion() {
		boolean unlocked = false;
		String installVersion	= SettingsHelper.getString(getApplicationContext(), "APP_INSTALL_VERSION", "");
		String[] versionNames 	= getResources().getStringArray(R.array.unlocked_versionnames);
		for (int i = 0; i < versionNames.length; i++) {
			if (installVersion.equals(versionNames[i])) {
				unlocked = true;
				break;
			}
		}
		return unlocked;
	}
	@Override
	public void setShowRemoveAdsButton(boolean show) {
		showRemoveAdsButton = show;
	}
	
	@Override
    public void onBackPressed() {
        try {
        	if (currentFragmentTag.equals("GallerySplashFragment")) {
        		currentFragmentTag = "GallerySplashFragment";
        		pager.setVisibility(View.GONE);
        		ads_show = false;
        		getRemoveAdsButton().setVisibility(View.INVISIBLE);
        	}
        	if (currentFragmentTag.equals("CameraListFragment")) {
        		currentFragmentTag = "GallerySplashFragment";
        		pager.setVisibility(View.GONE);
        		ads_show = false;
        		getRemoveAdsButton().setVisibility(View.INVISIBLE);
        	}
        	if (currentFragmentTag.equals("CameraPreviewFragment")) {
        		ads_show = true;
	    		showRemoveAdsButton();
        		currentFragmentTag = "CameraListFragment";
        	}
        	if (currentFragmentTag.equals("ChooseProcessingFragment")) {
        		currentFragmentTag = "CameraPreviewFragment";
    			ads_show = false;
    			ChooseProcessingFragment.setLastUsedProcessing(getApplicationContext(), ChooseProcessingFragment.currentSelection);
    			getRemoveAdsButton().setVisibility(View.INVISIBLE);
        	}
        	
        	super.onBackPressed();
        } catch (Exception  ex) {
        	ex.printStackTrace();
        }
    }
	
	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		String tag = fragment.getTag();
		if (tag!=null) {
			View v = getRemoveAdsButton();
			if (v!=null) {
				if (tag.equals("GallerySplashFragment")) {
						currentFragmentTag = "GallerySplashFragment";
						pager.setVisibility(View.GONE);
						ads_show = false;
						v.setVisibility(View.INVISIBLE);
				}
				if (tag.equals("CameraListFragment")) {
						currentFragmentTag = "CameraListFragment";
						ads_show = true;
						if (firstAdRecieved) {
				    		showRemoveAdsButton();
						}
				}
				if (tag.equals("CameraPreviewFragment")) {
					currentFragmentTag = "CameraPreviewFragment";
					ads_show = false;
					v.setVisibility(View.INVISIBLE);
					pager.setVisibility(View.GONE);
				}
				if (tag.equals("ChooseProcessingFragment")) {
					currentFragmentTag = "ChooseProcessingFragment";
					ads_show = false;
					v.setVisibility(View.INVISIBLE);
					pager.setVisibility(View.GONE);
				}
			}
		}
	}
	@Override
  	public void onActivityResult(int requestCode, int resultCode, Intent data) {
  		super.onActivityResult(requestCode, resultCode, data);
  		if (requestCode == 1001) {        
	    	int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
	    	String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
	    	String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
	    	if (resultCode == Activity.RESULT_OK) {
	    		try {
		    		hideAds();
		    		JSONObject jo = new JSONObject(purchaseData);
		    		String productId = jo.getString("productId");
		    		
		    		setItemPurchased(productId, true);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
	    	}
	    } else if (resultCode == BUY_DIALOG_CODE) { 
	    	try {
				String productId = data.getStringExtra("product_id");				
				purchaseItem(productId);
			} catch (Exception ex){
				ex.printStackTrace();
			}
    	}
  	}
	
	/**
	 * Returns 0 when nothing has been saved yet or the read fails.
	 */
	public static int getLastUsedCamera(Context context) {
		int	res = 0;
		try {
			res = SettingsHelper.getInt(context, LAST_USED_CAMERA, 0);
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return res;
	}
	
	public static void setLastUsedCamera(Context context, int selectedCamera) {
		try {
			SettingsHelper.setInt(context, LAST_USED_CAMERA, selectedCamera);	
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
	
	/**
	 * On the camera list, back opens an exit-or-rate dialog and consumes the key, so onBackPressed
	 * never runs for it. All other screens and keys take the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
	        if (currentFragmentTag.equals("CameraListFragment")) {
	        	AlertDialog.Builder alert = new AlertDialog.Builder(this);
	        	alert.setTitle(R.string.app_name);
	        	alert.setIcon(R.drawable.icon);
	        	alert.setMessage(getString(R.string.exit_question));
	        	
	        	alert.setPositiveButton(getString(R.string.exit_yes), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int whichButton) {
			    	finish();
			    }
	        	});

	        	alert.setNegativeButton(getString(R.string.exit_rate), new DialogInterface.OnClickListener() { 
       		 		public void onClick(DialogInterface dialog, int which) {
       		 			final String appPackageName = getPackageName();
       		 			try {
       		 				// Tries the store app's market scheme first and falls back to the web
       		 				// store page when no activity handles that scheme.
       		 				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
       		 			} catch (android.content.ActivityNotFoundException anfe) {
       		 				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
       		 			}        		 		 
       		 		}
	        	});
        	
	        	alert.show();
        
	        	returnValue =  true;
	        } else {
	        	returnValue = super.onKeyDown(keyCode, event);
	        }
		} else {
			returnValue = super.onKeyDown(keyCode, event);
		}
		return returnValue;
	}

	/**
	 * Empty hook: finishing a purchase restore does nothing here.
	 */
	protected void onRestoreFinished() {
	}
}
