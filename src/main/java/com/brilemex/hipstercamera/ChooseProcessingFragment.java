/*
 * Lets the user pick a processing filter for the photos chosen earlier, shows a live preview, and
 * saves, shares or opens the result. The filter list is built from the processing presets, each
 * drawn with an icon and an optional lock overlay. A click runs a two-stage preview: a quick
 * 200x150 render into a fixed temp file, then a render at preview size into a new file. Requests
 * that arrive while a render runs are held in a one-slot queue. Save, share and gallery reuse the
 * preview file when it is already full size, or else run a full-size render that is cached per
 * filter index; locked filters can be previewed but send the user to a buy dialog.
 */
package com.brilemex.hipstercamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.smsbackupandroid.lib.ExceptionHandler;
import com.smsbackupandroid.lib.MarketingHelper;
import com.smsbackupandroid.lib.SettingsHelper;
import com.wisesharksoftware.ad.Banner;
import com.wisesharksoftware.billing.BillingActivity;
import com.wisesharksoftware.camera.AppSettings;
import com.wisesharksoftware.core.ActionCallback;
import com.wisesharksoftware.core.Image2;
import com.wisesharksoftware.core.ImageProcessing;
import com.wisesharksoftware.core.Preset;
import com.wisesharksoftware.core.Presets;
import com.wisesharksoftware.core.ProcessingCallback;
import com.wisesharksoftware.core.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ChooseProcessingFragment extends Fragment {

    public static final String FRAGMENT_TAG = "ChooseProcessingFragment";
    /**
     * Offset added to a preset index to form the tag of its icon and lock ImageViews, so they can
     * be found with findViewWithTag; preset 3 gets tag 500003.
     */
    private static final int BASE_TAG = 500000;
    private static final String ORIGINAL_FILE_NAMES = "ORIGINAL_FILE_NAMES";
    private static final String ORIGINAL_FILE_TYPES = "ORIGINAL_FILE_TYPES";
    /**
     * Static so the static unlockByProductId can walk the presets; replaced on every onCreateView.
     */
    private static Preset[] processingPresets;
    private static MarketingHelper marketingHelper;


    private int selectedCameraIdx;
    private Gallery procImageGallery;
    private ScrollView procList;
    private ProcImageAdapter galleryAdapter;
    private View leftPanel;

    private List<String> originalFileNames;
    private List<Boolean> originalFileTypes;
    private Preset cameraPreset;
    private String resultFileName;
    /**
     * Preview file from the last finished stage-2 render; deleted on the next stage-2 success or
     * in onDestroy unless save, share or gallery handed it out and nulled this field.
     */
    private String oldProcessedFile;
    /**
     * Filter index whose full-size render was last started; -1 means none, so the next save always
     * renders.
     */
    private int lastSavedSelection;
    /**
     * Output path of the last completed full-size render, returned directly when the same filter
     * is saved again.
     */
    private String lastHDFileName;
    private ProgressDialog progressBar;
    /**
     * Non-null while a full-size render is running, even when no dialog is visible; saveHDImage
     * uses it as the in-progress flag.
     */
    private ProgressDialog saveProgressBar;
    /**
     * Callback of a save request made while a full-size render for the same filter was running; it
     * takes the place of the callback that started the render.
     */
    private ActionCallback<String> lastOnSuccessCallback;
    private Banner banner;
    private boolean needToShowInterstitial = false;
    private View rootView;
    private TextView tvToast;
    private boolean toastVisible = false;
    /**
     * True from the start of a stage-1 render until its stage-2 render ends, or until a queued
     * request takes over.
     */
    private boolean isProcessBusy = false;
    /**
     * Holds only the latest filter index requested during a busy render, so intermediate clicks
     * are dropped; -1 means nothing queued.
     */
    private int nextProcessingIndex = -1;
    private int tempProcessImageIndex = 0;
    private Typeface myTypeface;
    /**
     * True when the selected filter belongs to a pack not yet bought; save, share and gallery then
     * open the buy dialog instead.
     */
    private boolean saveAndShareLocked = false;
    private List<String> packIds;
    /**
     * Set only when a stage-2 render succeeds with nothing queued; until then resultFileName may
     * point at the small temp render.
     */
    private boolean processImage2Completed = false;

    /**
     * Lock overlay views in preset order, so index i always belongs to processingPresets[i].
     */
    private static List<ImageView> lockedViews;
    private static List<ImageView> allViews;
    /**
     * Scroll offset applied in onStart to the filter list: half the promo image height once it is
     * loaded, otherwise 100.
     */
    private int promoScroll = 100;

    /**
     * Index of the highlighted filter, -1 before the first selection.
     */
    public static int currentSelection;

    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.choose_processing, container,
                false);

        myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/BebasNeue.otf");

        // The interstitial is preloaded only for ad-supported builds with no purchase or unlock;
        // the same test is repeated in onResume, share and savePhoto.
        if (!isFullVersion() && isBannerEnabled() && !GallerySplashActivity.isItemPurchased(getActivity(), "remove_ads")
                && !isUnlockedByInstalledVersion() && !isUnlockedAll()) {
            loadInterstitialAd();
        }

        // Clears cached save state so a recreated view never reuses a full-size render from an
        // earlier instance.
        oldProcessedFile = null;
        lastSavedSelection = -1;
        lastHDFileName = null;
        saveProgressBar = null;

        selectedCameraIdx = GallerySplashActivity.cameraPosition;
        selectedProcessingIdx = GallerySplashActivity.processingPosition;

        // ////get Camera Filters////
        cameraPreset = CameraListFragment.getPresets(getActivity(), false).getCameraPresets()[selectedCameraIdx];
        // The camera preset picked on the earlier screen is combined with whichever processing
        // preset is selected here.
        processingPresets = CameraListFragment.getPresets(getActivity(), false).getProcessingPresets();

        // Fills originalFileNames before the adapter is given the list, so the gallery first shows
        // the untouched originals.
        initOriginalFileNames(savedInstanceState);

        // ////preapare Main Image ///////
        procImageGallery = (Gallery) rootView.findViewById(R.id.proc_image_gallery);
        galleryAdapter = new ProcImageAdapter(getActivity());
        galleryAdapter.setPaths(originalFileNames);

        procImageGallery.setAdapter(galleryAdapter);
        procImageGallery.setSelection(0);
        procImageGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos,
                                       long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        leftPanel = rootView.findViewById(R.id.left_panel);
        procList = (ScrollView) rootView.findViewById(R.id.proc_list);
        // Hiding the two panels also widens the space getProcImageViewWidth reports for the next
        // thumbnail.
        procImageGallery.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // If click on it, two panel show up. if click again, two panel dismiss
                if (leftPanel.getVisibility() == View.VISIBLE) {
                    leftPanel.setVisibility(View.GONE);
                    procList.setVisibility(View.GONE);
                } else {
                    leftPanel.setVisibility(View.VISIBLE);
                    procList.setVisibility(View.VISIBLE);
                }
            }
        });

        tvToast = (TextView) rootView.findViewById(R.id.tvToast);

        // preparing selected Filters to apply

        LinearLayout procListLayout = (LinearLayout) procList.getChildAt(0);
        Bitmap bitmap = null;
        InputStream imgFile;

        // Icon assets are decoded as if drawn for 320 dpi and scaled to the screen density; on a
        // 480 dpi screen a 100 px icon becomes 150 px.
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inDensity = 320;
        opt.inTargetDensity = getActivity().getResources().getDisplayMetrics().densityDpi;

        // Rebuilt on every onCreateView; the promo item is never added, which keeps list indexes
        // equal to preset indexes.
        lockedViews = new ArrayList<ImageView>();
        allViews = new ArrayList<ImageView>();
        AssetManager assetManager = getActivity().getAssets();

        // The promo item goes first in the list, above every filter, and opens the link from the
        // full_app_link string.
        if (!isFullVersion() && isProVersionPromoEnabled()) {
            //it is lite version show promo for Pro version
            try {
                FrameLayout view = (FrameLayout) LayoutInflater.from(procListLayout.getContext()).inflate(R.layout.proc_list_item, null);
                ImageView img = (ImageView) view.getChildAt(0);
                Bitmap promoBitmap = null;
                try {
                    imgFile = assetManager.open("drawable/lomo_camera_pro_download.png");
                    promoBitmap = BitmapFactory.decodeStream(imgFile, null, opt);
                    Log.e("Promo", "ShowPromo: " + promoBitmap.getHeight());
                    // With a 300 px promo image the list later scrolls by 150 px, leaving half the
                    // promo visible above the first filter.
                    promoScroll = promoBitmap.getHeight() / 2;
                    imgFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    new ExceptionHandler(e, "LoadProcessingPromoError");
                }
                img.setImageBitmap(promoBitmap);
                // Tagged one past the last preset index, so it can never clash with a filter icon
                // tag.
                img.setTag(BASE_TAG + processingPresets.length);

                view.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            Log.d("Promo", "ShowPromo");
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            String downloadLink = getString(R.string.full_app_link);
                            if (downloadLink != null && downloadLink.length() > 0) {
                                intent.setData(Uri.parse(downloadLink));
                                startActivity(intent);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            new ExceptionHandler(e, "PromoClickError");
                        }
                    }
                });
                procListLayout.addView(view);
            } catch (Exception e) {
                e.printStackTrace();
                new ExceptionHandler(e, "PromoAddError");
            }
        }

        // One list item per processing preset, in array order; the item order, the tags and the
        // lockedViews order all rely on it.
        for (int i = 0;
             i < processingPresets.length; i++) {

            FrameLayout view = (FrameLayout) LayoutInflater.from(procListLayout.getContext()).inflate(R.layout.proc_list_item, null);
            ImageView img = (ImageView) view.getChildAt(0);
            ImageView imgLock = (ImageView) view.getChildAt(1);

            // load the filter icon and, for locked filters, the lock overlay
            bitmap = null;
            try {
                // Icon asset names come from the preset, under drawable/ with a .png extension; a
                // failed load leaves the icon empty but keeps the item.
                imgFile = assetManager.open("drawable/" + processingPresets[i].getImageResourceName() + ".png");
                bitmap = BitmapFactory.decodeStream(imgFile, null, opt);
                imgFile.close();
            } catch (IOException e) {
                e.printStackTrace();
                new ExceptionHandler(e, "LoadProcessingIconError");
            }
            img.setImageBitmap(bitmap);
            // The icon and its lock overlay share one tag; the icon, as child 0, is the view
            // selectProcessing highlights.
            img.setTag(BASE_TAG + i);
            allViews.add(img);

            bitmap = null;
            // A lock overlay is drawn only when the preset names one and no global unlock applies;
            // a bought pack has its overlay cleared later by unlockByProductId.
            if (!"".equals(processingPresets[i].getImageLockName()) && !isUnlockedAll() && !isUnlockedByInstalledVersion() && !isFullVersion()) {
                try {
                    imgFile = assetManager.open("drawable/" + processingPresets[i].getImageLockName() + ".png");
                    bitmap = BitmapFactory.decodeStream(imgFile, null, opt);
                    imgFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    new ExceptionHandler(e, "LoadProcessingLockError");
                }
            }
            imgLock.setImageBitmap(bitmap);
            imgLock.setTag(BASE_TAG + i);
            // Added even when no bitmap was loaded, so unlockByProductId can index this list by
            // preset index.
            lockedViews.add(imgLock);

            // The frame carries the plain preset index as an Integer, which the click handler
            // reads back.
            view.setTag(i);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicks are ignored while progressBar holds a dialog.
                    if (progressBar == null) {
                        // select and start process the image
                        int index = (Integer) v.getTag();
                        // Clicking the filter that is already selected does nothing, so no
                        // duplicate render starts.
                        if (index != currentSelection) {

                            // Locked filters can be previewed, but saving and sharing is blocked
                            if (isPackLocked(index)) {
                                // Report locked filter clicked.
                                try {
                                    AppsFlyerLib.sendTrackingWithEvent(getActivity(),
                                            getString(R.string.appsFlyerKey),
                                            "PaidFilterClick",
                                            "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    new ExceptionHandler(e, "AppsFlyerReportSharingError");
                                }

                                saveAndShareLocked = true;
                                // Saved for showBuyDialog, which offers the packs that would
                                // unlock this filter.
                                packIds = processingPresets[index].getPackIds();
                            } else {
                                saveAndShareLocked = false;
                            }

                            // Highlighting comes first because processImage may only queue the
                            // index when a render is already running.
                            selectProcessing(index);
                            processImage(index, false);
                        }
                    }
                }
            });
            procListLayout.addView(view);
        }

        View sharingButton = rootView.findViewById(R.id.btn_share);
        sharingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    share();
                    needToShowInterstitial = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    new ExceptionHandler(e, "ShareOnClickError");
                }
            }
        });

        View galleryButton = rootView.findViewById(R.id.btn_gallery);
        galleryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    showGallery();
                } catch (Exception e) {
                    e.printStackTrace();
                    new ExceptionHandler(e, "ShowGalleryOnClickError");
                }
            }
        });

        View saveButton = rootView.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    savePhoto();
                } catch (Exception e) {
                    e.printStackTrace();
                    new ExceptionHandler(e, "SaveOnClickError");
                }
            }
        });

        View newButton = rootView.findViewById(R.id.btn_new);
        newButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    // Leaves this screen the same way as the system back key.
                    activity.onBackPressed();
                }
            }
        });

        marketingHelper = new MarketingHelper(getActivity(), getActivity());
        // Set to -1 so the selectProcessing call below always treats the last used filter as a
        // change and highlights it.
        currentSelection = -1;

        // The last used filter index comes from settings, default 0, and its render is started at
        // once so a preview appears without a click.
        packIds = processingPresets[getLastUsedProcessing()].getPackIds();
        selectProcessing(getLastUsedProcessing());
        processImage(getLastUsedProcessing(), true);

        return rootView;
    }

    private void loadInterstitialAd() {
        CameraApplication app = (CameraApplication) getActivity().getApplication();
        InterstitialAd mInterstitialAd = app.getInterstitialAd();
        // The InterstitialAd object belongs to the application, so a load already finished or
        // running on another screen is not repeated.
        if (!mInterstitialAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("B3B7A73DA02B2C96E53A7B5F615EB4C4")
                    .build();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Log.d("InterstitialAd", "onAdFailedToLoad with error: " + errorCode);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.d("InterstitialAd", "onAdLoaded");
                }
            });
            mInterstitialAd.loadAd(adRequest);
            Log.d("InterstitialAd", "InterstitialAd has been loaded");
        }
    }

    private void showInterstitialAd() {
        CameraApplication app = (CameraApplication) getActivity().getApplication();

        InterstitialAd mInterstitialAd = app.getInterstitialAd();

        // Sets a new listener on the shared ad, replacing the logging one set by
        // loadInterstitialAd.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();

            }
        });
        mInterstitialAd.show();
    }

    public void tryToShowInterstitial() {
        if (getResources().getBoolean(R.bool.interstitial_enabled)
                && !getResources().getString(R.string.workflow).equals("retro")) {
            GallerySplashActivity.getProductIds(getActivity());
            // A Banner is made only when interstitials are enabled, the workflow is not retro and
            // the usual ad conditions hold; otherwise banner is null.
            banner = ((!isFullVersion() && isBannerEnabled() && !GallerySplashActivity.isItemPurchased(getActivity(), "remove_ads")
                    && !isUnlockedByInstalledVersion() && !isUnlockedAll()))
                    ? new Banner(getActivity(), 1,
                    getString(R.string.adUnitIdInterstitial), true) : null;

        }
    }


    @Override
    public void onStart() {
        super.onStart();

        try {
            if (!isFullVersion() && isProVersionPromoEnabled()) {
                // Posted so the scroll runs after the list has been laid out, when scrollTo has an
                // effect.
                procList.post(new Runnable() {
                    public void run() {
                        procList.scrollTo(0, promoScroll);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionHandler(e, "PromoScrollError");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFullVersion() && isBannerEnabled() && !GallerySplashActivity.isItemPurchased(getActivity(), "remove_ads")
                && !isUnlockedByInstalledVersion() && !isUnlockedAll()) {
            loadInterstitialAd();
        }

        // Buying remove_ads also grants the pack_bw filter pack.
        if (GallerySplashActivity.isItemPurchased(getActivity(), "remove_ads")) {
            unlockByProductId(getActivity(), "pack_bw");
        }

        // The host is expected to be a BillingActivity; with any other activity the cast fails and
        // the Throwable is caught, so the screen still resumes.
        try {
            BillingActivity b = ((BillingActivity) getActivity());
            b.hideRemoveAdsButton();
            b.setShowRemoveAdsButton(false);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }


        // Every stored product id is applied again, so purchases made while paused clear their
        // lock overlays.
        List<String> allPack = GallerySplashActivity.getProductIds(getActivity());
        for (int i = 0; i < allPack.size(); i++) {
            unlockByProductId(getActivity(), allPack.get(i));
        }
        // Recomputed because a purchase made in the buy dialog may have unlocked the filter that
        // is still selected.
        saveAndShareLocked = isPackLocked(currentSelection);
    }

    @Override
    public void onStop() {
        super.onStop();

    }


    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        try {
            // Nothing is stored for an empty list; initOriginalFileNames then reads the originals
            // again from GallerySplashActivity.imgUris.
            if (originalFileNames != null && originalFileNames.size() > 0) {
                outState.putStringArrayList(ORIGINAL_FILE_NAMES,
                        (ArrayList<String>) originalFileNames);
                // Bundle stores primitive boolean arrays, so the Boolean list is copied out index
                // by index, keeping it parallel to the names.
                boolean[] fileTypes = new boolean[originalFileTypes.size()];
                for (int i = 0; i < fileTypes.length; i++) {
                    fileTypes[i] = originalFileTypes.get(i);
                }
                outState.putBooleanArray(ORIGINAL_FILE_TYPES, fileTypes);
            }

        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionHandler(e, "OnSaveInstanceStateError");
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Removes the last preview and the small temp file; a file already handed out by save,
            // share or gallery is kept because oldProcessedFile was nulled.
            deleteOldProcessedFile();
            if (galleryAdapter != null) {
                galleryAdapter.onDestroy();
                galleryAdapter = null;
            }

            int i;
            // Recycles the decoded icon and lock bitmaps, which are owned only by these views,
            // then clears the views so nothing draws a recycled bitmap.
            for (i = 0; i < lockedViews.size(); i++) {
                ImageView img = lockedViews.get(i);
                if (img != null) {
                    Drawable drawable = img.getDrawable();
                    if (drawable instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                        Bitmap bitmap = bitmapDrawable.getBitmap();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                    img.setImageBitmap(null);
                    img.setImageResource(0);
                }
            }

            for (i = 0; i < allViews.size(); i++) {
                ImageView img = allViews.get(i);
                if (img != null) {
                    Drawable drawable = img.getDrawable();
                    if (drawable instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                        Bitmap bitmap = bitmapDrawable.getBitmap();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                    }
                    img.setImageBitmap(null);
                    img.setImageResource(0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionHandler(e, "ChooseProcessingFragment:OnDestroyError");
        }

        // Dialogs still showing are dismissed before the fragment goes, because they are attached
        // to the activity window.
        try {
            if (progressBar != null) {
                progressBar.dismiss();
                progressBar = null;
            }
            if (saveProgressBar != null) {
                saveProgressBar.dismiss();
                saveProgressBar = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Rebuilds the parallel lists of original paths and deletable flags, from saved state when
     * given and otherwise from the image URIs chosen on the gallery screen.
     */
    private void initOriginalFileNames(Bundle savedInstanceState) {
        try {
            if (originalFileNames == null) {
                originalFileNames = new ArrayList<String>();
                originalFileTypes = new ArrayList<Boolean>();
            }
            // Cleared first, so calling this again never appends duplicates.
            originalFileNames.clear();
            originalFileTypes.clear();
            if (savedInstanceState != null) {
                ArrayList<String> fileNames = savedInstanceState
                        .getStringArrayList(ORIGINAL_FILE_NAMES);
                if (fileNames != null) {
                    originalFileNames.addAll(fileNames);
                    boolean[] fileTypes = savedInstanceState
                            .getBooleanArray(ORIGINAL_FILE_TYPES);
                    if (fileTypes != null) {
                        for (int i = 0; i < fileTypes.length; i++) {
                            originalFileTypes.add(fileTypes[i]);
                        }
                    }
                }
            } else {
                // call the gallery original image
                String[] proj = {MediaStore.Images.Media.DATA};
                if (GallerySplashActivity.imgUris != null) {
                    for (Uri uri : GallerySplashActivity.imgUris) {
                        Cursor cursor = getActivity().managedQuery(uri, proj, null, null, null);
                        // A URI the media store can resolve gives the file path from its DATA
                        // column and is flagged false, never deleted; any other URI keeps its own
                        // path and is flagged true, so deleteOriginalFiles may remove it.
                        if (cursor != null) {
                            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            cursor.moveToFirst();
                            originalFileNames.add(cursor.getString(column_index));
                            originalFileTypes.add(false);
                        } else {
                            originalFileNames.add(uri.getPath());
                            originalFileTypes.add(true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionHandler(e, "InitOriginalFileNamesError");
        }
    }

    /**
     * Reloads the originals when the list is empty, for example after deleteOriginalFiles has
     * cleared it, so every render has input.
     */
    private List<String> getOriginalFileName() {
        if (originalFileNames == null || originalFileNames.size() <= 0) {
            initOriginalFileNames(null);
        }
        return originalFileNames;
    }

    /**
     * Builds the presets JSON for a render: the camera preset first, then the filter at
     * newPosition; for index 3 the list is [cameraPreset, processingPresets[3]].
     */
    private String createJSONPreset(final int newPosition) {

        ArrayList<Preset> presetArray = new ArrayList<Preset>();
        ArrayList<Preset> cameraPresetArray = new ArrayList<Preset>();

        Log.d("processing", "cameraPreset = " + cameraPreset.convertToJSON());
        presetArray.add(cameraPreset);

        Preset filterPreset = processingPresets[newPosition];

        if (filterPreset != null) {
            presetArray.add(filterPreset);
        }


        Preset[] presets = new Preset[presetArray.size()];
        presetArray.toArray(presets);

        // cameraPresetArray is never filled, so the camera preset array in the JSON is always
        // empty and the camera preset travels in the second list.
        Preset[] cameraPresets = new Preset[cameraPresetArray.size()];
        cameraPresetArray.toArray(cameraPresets);

        Presets effectsPreset = new Presets(cameraPresets, presets, null);
        String presetsJson = effectsPreset.convertToJSON();

        Log.d("processing", presetsJson);
        return presetsJson;
    }


    /**
     * Produces a full-size render of the current filter and passes its path to onSuccessCallback,
     * reusing or joining an earlier render of the same filter where it can.
     */
    private void saveHDImage(final ActionCallback<String> onSuccessCallback,
                             final boolean showProgress) {
        if (saveAndShareLocked) {
            showBuyDialog(packIds);
        } else if (currentSelection == lastSavedSelection) {
            // A render is still running, so this callback is stored and later runs in place of the
            // first one.
            if (saveProgressBar != null) {
                // the saving process in progress now
                // register callback
                lastOnSuccessCallback = onSuccessCallback;
                if (showProgress) {
                    saveProgressBar = ProgressDialog
                            .show(getActivity(), "",
                                    getString(R.string.savingProgress), true,
                                    false);
                } else {
                    Toast.makeText(getActivity(),
                            getString(R.string.saved_notification),
                            Toast.LENGTH_SHORT).show();
                }

            } else {
                // The earlier render is finished, so the callback gets its file at once and
                // nothing is processed again.
                onSuccessCallback.onAction(lastHDFileName);
            }
        } else {

            // A different filter: render again at the full save size from AppSettings.
            final Preset filter = processingPresets[currentSelection];//Get filter

            final int w = AppSettings.getWidth(getActivity());
            final int h = AppSettings.getHeight(getActivity());

            ImageProcessing processing = new ImageProcessing(getActivity(), cameraPreset, filter,
                    createJSONPreset(currentSelection), w, h,
                    new ProcessingCallback() {
                        @Override
                        public void onSuccess(String resultFileName) {

                            try {
                                if (saveProgressBar != null) {
                                    saveProgressBar.dismiss();
                                    saveProgressBar = null;
                                }
                                getActivity().getWindow().clearFlags(
                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new ExceptionHandler(e, "ImageProcessing:onSuccess");
                            }

                            lastHDFileName = resultFileName;
                            Utils.addPhotoToGallery(getActivity(), resultFileName);
                            // A callback registered while the render ran wins over the one that
                            // started it; it is cleared so it runs only once.
                            if (lastOnSuccessCallback != null) {
                                lastOnSuccessCallback.onAction(resultFileName);
                                lastOnSuccessCallback = null;
                            } else {
                                onSuccessCallback.onAction(resultFileName);
                            }
                        }

                        @Override
                        public void onStart() {
                            try {
                                // Recorded at start rather than at success, so a second request
                                // for the same filter during the render takes the joining branch.
                                lastSavedSelection = currentSelection;
                                // When no progress should show, an unshown ProgressDialog still
                                // marks the render as running for the in-progress test.
                                saveProgressBar = showProgress ? ProgressDialog
                                        .show(getActivity(), "",
                                                getString(R.string.savingProgress), true,
                                                false) :
                                        new ProgressDialog(getActivity());
                                if (!showProgress) {
                                    Toast.makeText(getActivity(), getString(R.string.saved_notification),
                                            Toast.LENGTH_SHORT).show();
                                }
                                getActivity().getWindow().addFlags(
                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            } catch (Exception e) {
                                e.printStackTrace();
                                new ExceptionHandler(e, "ProcessHDPhoto:onStartError");
                            }

                        }

                        @Override
                        public void onFail(Throwable e) {
                            // Failure resets the cache and drops any waiting callback, so the next
                            // request renders again.
                            lastSavedSelection = -1;
                            lastOnSuccessCallback = null;
                            try {
                                if (saveProgressBar != null) {
                                    saveProgressBar.dismiss();
                                    saveProgressBar = null;
                                }

                                Toast.makeText(getActivity(),
                                        getString(R.string.failed_notification),
                                        Toast.LENGTH_SHORT).show();
                                getActivity().getWindow().clearFlags(
                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                e.printStackTrace();
                                new ExceptionHandler(e, "PROCESSING_HD_FAILED");
                            }
                        }

                        @Override
                        public void onBitmapCreated(Bitmap bitMap) {

                        }

                        @Override
                        public void onBitmapCreated(Image2 bitMap) {

                        }

                        @Override
                        public void onBitmapCreatedOpenCV() {

                        }

                    });

            // Each full-size render writes to a new file name from Utils.getFullFileName in the
            // photo folder.
            String resultHDFileName = getProcessedFileName();
            processing.processPictureAsync(getOriginalFileName(), resultHDFileName);
        }
    }

    // -----Get processed image------
    private void processImage(final int newPosition, final boolean isFirstProcessing) {

        // While a render runs, only the newest requested index is kept; the running chain picks it
        // up when its current stage ends.
        if (isProcessBusy) {

            nextProcessingIndex = newPosition;
        } else {


            // Stays true across both stages; only stage-2 callbacks, a queued restart or a missing
            // temp path clear it.
            isProcessBusy = true;
            nextProcessingIndex = -1;

            if (getActivity() != null) {
                final Preset filter = processingPresets[newPosition];//Get filter

                // Stage 1 renders a quick 200x150 preview so the image changes soon after a click.
                ImageProcessing processing = new ImageProcessing(getActivity(),
                        cameraPreset, filter,
                        createJSONPreset(newPosition), 200, 150,
                        new ProcessingCallback() {
                            @Override
                            public void onSuccess(String outFileName) {
                                try {
                                    if (getActivity() != null) {
                                        getActivity().getWindow().clearFlags(
                                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    new ExceptionHandler(e, "ImageProcessing:onSuccess");
                                }

                                List<String> paths = new ArrayList<String>();
                                paths.add(outFileName);
                                ProcImageAdapter adapter = (ProcImageAdapter) procImageGallery
                                        .getAdapter();
                                adapter.setPaths(paths);
                                adapter.notifyDataSetChanged();
                                resultFileName = outFileName;

                                // A newer request arrived during stage 1, so stage 2 for this
                                // filter is skipped and the newer one starts at once.
                                if (nextProcessingIndex != -1) {

                                    isProcessBusy = false;
                                    processImage(nextProcessingIndex, false);
                                } else {

                                    // Nothing queued, so the same filter is rendered again at
                                    // preview size.
                                    processImage2(newPosition);
                                }

                            }

                            @Override
                            public void onStart() {
                                try {
                                    getActivity().getWindow().addFlags(
                                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                } catch (Exception e) {
                                    new ExceptionHandler(e, "ImageProcessing:onStart");
                                    e.printStackTrace();
                                }

                                // Shows the filter's display name over the image while it renders;
                                // it is hidden when stage 2 ends.
                                showCustomToast(processingPresets[newPosition].getName());
                                // Reset at every new render, so save, share and gallery stop
                                // trusting the preview file until stage 2 succeeds.
                                processImage2Completed = false;
                            }

                            @Override
                            public void onFail(Throwable e) {
                                // A stage-1 failure still moves on, either to the queued request
                                // or to stage 2 for this filter.
                                if (nextProcessingIndex != -1) {


                                    isProcessBusy = false;
                                    processImage(nextProcessingIndex, false);
                                } else {

                                    processImage2(newPosition);
                                }
                            }

                            @Override
                            public void onBitmapCreated(Bitmap bitMap) {

                            }

                            @Override
                            public void onBitmapCreated(Image2 bitMap) {

                            }

                            @Override
                            public void onBitmapCreatedOpenCV() {

                            }

                        });


                // Stage 1 always writes to the same temp file, so each quick render overwrites the
                // last.
                final String localResultFileName = getTempProcessedFileName();
                if (!localResultFileName.equals("")) {
                    processing.processPictureAsync(getOriginalFileName(), localResultFileName);
                } else {
                    // With no temp path no render starts, so the busy flag is cleared here or
                    // later clicks would only be queued.
                    isProcessBusy = false;
                }
            }
        }
    }


    /**
     * Stage 2: renders the filter at preview size into a new file, becomes the preview and ends
     * the busy period.
     */
    private void processImage2(final int newPosition) {

        if (getActivity() != null) {
            final Preset filter = processingPresets[newPosition];//Get filter
            // When the preview size equals the save size, this output can be saved and shared
            // directly; see usePreview.
            ImageProcessing processing = new ImageProcessing(getActivity(),
                    cameraPreset, filter, createJSONPreset(newPosition),
                    AppSettings.getPreviewWidth(getActivity()),
                    AppSettings.getPreviewHeight(getActivity()),
                    new ProcessingCallback() {
                        @Override
                        public void onSuccess(String outFileName) {
                            try {
                                if (getActivity() != null) {
                                    getActivity().getWindow().clearFlags(
                                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                new ExceptionHandler(e, "ImageProcessing:onSuccess");
                            }

                            List<String> paths = new ArrayList<String>();
                            paths.add(outFileName);
                            ProcImageAdapter adapter = (ProcImageAdapter) procImageGallery
                                    .getAdapter();
                            adapter.setPaths(paths);
                            adapter.notifyDataSetChanged();
                            // The previous preview file and the stage-1 temp file are deleted
                            // before this output takes their place.
                            deleteOldProcessedFile();
                            oldProcessedFile = outFileName;
                            resultFileName = outFileName;

                            hideCustomToast();

                            // Cleared before any restart, so the processImage call below runs at
                            // once instead of being queued again.
                            isProcessBusy = false;

                            if (nextProcessingIndex != -1) {

                                processImage(nextProcessingIndex, false);
                            } else {
                                // Only a success with no queued request marks the preview as
                                // final.
                                processImage2Completed = true;
                            }

                        }

                        @Override
                        public void onStart() {
                            try {
                                getActivity().getWindow().addFlags(
                                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            } catch (Exception e) {
                                new ExceptionHandler(e, "ImageProcessing:onStart");
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFail(Throwable e) {
                            hideCustomToast();
                            // A stage-2 failure clears the busy flag and leaves
                            // processImage2Completed false, so save and share fall back to a
                            // full-size render.
                            isProcessBusy = false;

                            if (nextProcessingIndex != -1) {

                                processImage(nextProcessingIndex, false);
                            }

                        }

                        @Override
                        public void onBitmapCreated(Bitmap bitMap) {

                        }

                        @Override
                        public void onBitmapCreated(Image2 bitMap) {

                        }

                        @Override
                        public void onBitmapCreatedOpenCV() {

                        }

                    });

            // A new file name for every stage-2 render; if it comes back empty no render starts.
            final String localResultFileName = getProcessedFileName();
            if (!localResultFileName.equals("")) {
                processing.processPictureAsync(getOriginalFileName(), localResultFileName);

            }
        }
    }


    /**
     * Moves the white highlight from the old filter icon to the new one by their tags; from 2 to
     * 5, tag 500002 is cleared and 500005 turns white.
     */
    private void selectProcessing(final int newPosition) {
        if (currentSelection != newPosition) {
            ImageView oldImg = (ImageView) rootView
                    .findViewWithTag(currentSelection + BASE_TAG);
            ImageView newImg = (ImageView) rootView
                    .findViewWithTag(newPosition + BASE_TAG);
            if (oldImg != null) {
                oldImg.setBackgroundDrawable(null);
            }
            newImg.setBackgroundColor(Color.WHITE);
        } else {
            // Re-selecting index 0 still paints it, so filter 0 gets its highlight even when
            // currentSelection already equals 0.
            if (newPosition == 0) {
                ImageView newImg = (ImageView) rootView
                        .findViewWithTag(newPosition + BASE_TAG);
                newImg.setBackgroundColor(Color.WHITE);
            }
        }
        currentSelection = newPosition;
    }


    /**
     * Adapter for the single large image; it keeps the last thumbnail and decodes a new one only
     * when the path or the target size changes.
     */
    private class ProcImageAdapter extends BaseAdapter {
        private List<String> paths;
        private boolean pathWasChanged = false;
        private ViewGroup parent;
        private ImageView procImageView;

        private int width = 0;
        private int height = 0;
        private Bitmap bitmap;

        public ProcImageAdapter(Context context) {

        }

        /**
         * The list is replaced, not copied, and the next getView decodes again.
         */
        public void setPaths(List<String> paths) {
            this.paths = paths;
            pathWasChanged = true;
        }

        public int getCount() {
            // Reports at most one item, so only the first path is ever shown.
            return paths.size() < 1 ? paths.size() : 1;
        }

        public Object getItem(int position) {
            return paths.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles the bitmap of the last image view this adapter filled.
         */
        public void onDestroy() {
            ImageView img = procImageView;
            if (img != null) {
                Drawable drawable = img.getDrawable();
                if (drawable instanceof BitmapDrawable) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    Bitmap bitmap = bitmapDrawable.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                img.setImageBitmap(null);
                img.setImageResource(0);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewGroup layout = (ViewGroup) (convertView == null ? getActivity().getLayoutInflater()
                    .inflate(R.layout.proc_image_item, parent, false)
                    : convertView);
            procImageView = (ImageView) layout
                    .findViewById(R.id.proc_image_item);
            int realWidth = procImageView.getWidth();
            int realHeight = procImageView.getHeight();
            // Before layout the view measures 0, so the size falls back to the screen: for example
            // 1280 wide minus visible panels, and the full screen height.
            int width = realWidth > 0 ? realWidth : getProcImageViewWidth();
            int height = realHeight > 0 ? realHeight : getProcImageViewHeight();

            try {
                // reuse the cached thumbnail unless the path or the view size changed
                if (pathWasChanged || this.width != width || this.height != height) {

                    bitmap = Utils.getThumbnailFromPath((String) getItem(position),
                            width, height);

                    procImageView.setImageBitmap(bitmap);
                    pathWasChanged = false;
                    this.width = width;
                    this.height = height;
                } else {
                    procImageView.setImageBitmap(bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
                new ExceptionHandler(e, "GetViewError");
            }
            return layout;
        }
    }

    /**
     * Uses the full display height, since the panels only take horizontal space.
     */
    public int getProcImageViewHeight() {
        return getActivity().getWindowManager().getDefaultDisplay()
                .getHeight();
    }

    /**
     * Screen width minus whichever panels are visible; a 1280 px screen with panels of 200 and 300
     * px gives 780, and with both hidden gives 1280.
     */
    public int getProcImageViewWidth() {
        int leftPanelWidth = 0;
        if (leftPanel.getVisibility() == View.VISIBLE) {
            leftPanelWidth = leftPanel.getWidth();
        }
        int procListWidth = 0;
        if (procList.getVisibility() == View.VISIBLE) {
            procListWidth = procList.getWidth();
        }
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay()
                .getWidth();
        return screenWidth - leftPanelWidth - procListWidth;
    }

    /**
     * A new file path in the photo folder with a jpg extension, used for stage-2 and full-size
     * renders.
     */
    public String getProcessedFileName() {
        return Utils.getFullFileName(getActivity().getApplicationContext()
                        .getString(R.string.photoFolder),
                "jpg");
    }

    /**
     * Returns smalltemp.jpg in the photo folder, or an empty string when there is no activity or
     * folder path; callers then skip the render.
     */
    public String getTempProcessedFileName() {
        String folder = "";
        if (getActivity() != null) {
            folder = Utils.getFolderPath(getActivity().getApplicationContext().getString(R.string.photoFolder));
        }
        if (!folder.equals("")) {
            folder = folder + "/smalltemp.jpg";
        }
        return folder;
    }

    /**
     * Unless the settings keep originals, deletes only the originals flagged true and then clears
     * both lists.
     */
    private void deleteOriginalFiles() {
        if (!AppSettings.isSaveOriginal(getActivity())) {
            try {
                for (int i = 0; i < originalFileNames.size(); i++) {
                    // The index is checked against the flag list too, since restored state can
                    // hold names without flags.
                    if (i < originalFileTypes.size() && originalFileTypes.get(i)) {
                        // we should delete only these files
                        File file = new File(originalFileNames.get(i));
                        file.delete();
                    }
                }
                originalFileNames.clear();
                originalFileTypes.clear();
            } catch (Exception e) {
                e.printStackTrace();
                new ExceptionHandler(e, "DeleteOriginalFiles");
            }
        }
    }

    /**
     * Deletes the last preview and the stage-1 temp file, and drops resultFileName if it pointed
     * at the deleted preview.
     */
    private void deleteOldProcessedFile() {
        if (oldProcessedFile != null) {
            if (oldProcessedFile.equals(resultFileName)) {
                resultFileName = null;
            }
            File file = new File(oldProcessedFile);
            file.delete();
            oldProcessedFile = null;
        }

        String tempFile = getTempProcessedFileName();
        File file = new File(tempFile);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * True when the preview size equals the full save size, so a finished stage-2 file can stand
     * in for a full-size render.
     */
    private boolean usePreview() {
        int pW = AppSettings.getPreviewWidth(getActivity());
        int pH = AppSettings.getPreviewHeight(getActivity());
        int w = AppSettings.getWidth(getActivity());
        int h = AppSettings.getHeight(getActivity());
        return pW == w && pH == h;
    }

    //Shared Buttons
    private void share() {
        // Shows a confirmation dialog, records a sharing event, then shares either the finished
        // preview or a fresh full-size render.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.title_shared);
        alert.setIcon(R.drawable.icon);
        alert.setMessage(R.string.msg_shared);
        alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                showInterstitialAd();
            }
        });


        AlertDialog dialog = alert.create();
        dialog.show();
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        // The button listener is replaced after show, so a tap no longer closes the dialog at
        // once; it may show the interstitial and then closes it one second later.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFullVersion() && isBannerEnabled() && !GallerySplashActivity.isItemPurchased(getActivity(), "remove_ads")
                        && !isUnlockedByInstalledVersion() && !isUnlockedAll()) {
                    showInterstitialAd();
                }
                handler.postDelayed(runnable, 1000);
            }
        });

        // Send tracking
        try {
            AppsFlyerLib.sendTrackingWithEvent(getActivity(),
                    getString(R.string.appsFlyerKey),
                    "Sharing",
                    "");
        } catch (Exception e) {
            e.printStackTrace();
            new ExceptionHandler(e, "AppsFlyerReportSharingError");
        }

        // The preview file is shared directly only when it is already full size and stage 2 has
        // finished; otherwise a full-size render runs first, with a progress dialog.
        if (usePreview() && resultFileName != null && processImage2Completed) {
            if (saveAndShareLocked) {
                showBuyDialog(packIds);
            } else {
                Utils.addPhotoToGallery(getActivity(), resultFileName);
                share(resultFileName);
                // Nulled so the next preview render or onDestroy does not delete the file just
                // shared.
                oldProcessedFile = null;
            }
        } else {
            saveHDImage(new ActionCallback<String>() {
                public void onAction(String fileName) {
                    share(fileName);
                }
            }, true);
        }
    }

    private void share(String fileName) {
        try {

            Intent share = new Intent(Intent.ACTION_SEND);
            share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.setType("image/jpeg");
            share.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse("file://" + fileName));
            startActivity(share);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.share_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same choice as share: open the finished preview or render full size first, then view the
     * file.
     */
    private void showGallery() {
        if (usePreview() && resultFileName != null && processImage2Completed) {
            if (saveAndShareLocked) {
                showBuyDialog(packIds);
            } else {
                Utils.addPhotoToGallery(getActivity(), resultFileName);
                showGallery(resultFileName);
                oldProcessedFile = null;
            }

        } else {
            saveHDImage(new ActionCallback<String>() {
                public void onAction(String fileName) {
                    showGallery(fileName);
                }
            }, true);
        }
    }

    /**
     * Opens the file with any image viewer; the exception is only logged when none is found.
     */
    private void showGallery(String fileName) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + fileName),
                    "image/*");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the current filter result: the finished preview is added to the media gallery,
     * otherwise a full-size render runs without a dialog and only a toast is shown.
     */
    private void savePhoto() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.title_saved);
        alert.setIcon(R.drawable.icon);
        alert.setMessage(R.string.msg_saved);
        alert.setNeutralButton("Done", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });

        AlertDialog dialog = alert.create();
        dialog.show();
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        };
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isFullVersion() && isBannerEnabled() && !GallerySplashActivity.isItemPurchased(getActivity(), "remove_ads")
                        && !isUnlockedByInstalledVersion() && !isUnlockedAll()) {
                    showInterstitialAd();
                }
                handler.postDelayed(runnable, 1000);
            }
        });

        if (usePreview() && resultFileName != null && processImage2Completed) {
            if (saveAndShareLocked) {
                showBuyDialog(packIds);
            } else {
                Utils.addPhotoToGallery(getActivity(), resultFileName);
                oldProcessedFile = null;
            }
        } else {
            // The callback does nothing; saveHDImage adds the rendered file to the gallery itself.
            saveHDImage(new ActionCallback<String>() {
                public void onAction(String fileName) {
                }
            }, false);
        }
    }

    protected String getFlurryKey() {
        return getString(R.string.flurryApiKey);
    }

    private static final String LAST_USED_PROCESSING = "last_used_processing";
    private int selectedProcessingIdx;

    /**
     * Stored filter index, default 0; it must be below processingPresets.length, since
     * onCreateView uses it as an index.
     */
    private int getLastUsedProcessing() {
        return SettingsHelper.getInt(getActivity(), LAST_USED_PROCESSING, 0);
    }

    public static void setLastUsedProcessing(Context context, int selected) {
        SettingsHelper.setInt(context, LAST_USED_PROCESSING, selected);
    }

    private void uploadPic(String fileName) {
    }

    /**
     * A preset is locked only when it lists pack ids, no global unlock applies and none of its
     * packs is among the stored product ids; packs [pack_bw] with pack_bw stored are unlocked.
     */
    private boolean isPackLocked(int presetIndex) {
        List<String> packIds = processingPresets[presetIndex].getPackIds();
        if (packIds == null || packIds.size() == 0 || isUnlockedAll() || isUnlockedByInstalledVersion() || isFullVersion()) {
            return false;
        }

        for (int i = 0; i < packIds.size(); i++) {
            if (GallerySplashActivity.getProductIds(getActivity()).contains(packIds.get(i))) {
                return false;
            }
        }

        return true;
    }

    public void showCustomToast(String text) {
        // The display name comes from the string resource named filtername_ plus the preset name;
        // with no such resource nothing is shown and toastVisible stays false.
        int toastTextId = getResources().getIdentifier("filtername_" + text, "string", getActivity().getPackageName());
        if (toastTextId != 0) {

            toastVisible = true;
            if (tvToast != null) {
                tvToast.setText(toastTextId);
                tvToast.setTypeface(myTypeface);
                tvToast.setTextColor(Color.WHITE);
                tvToast.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides the label only when showCustomToast actually showed it.
     */
    public void hideCustomToast() {
        if (toastVisible && tvToast != null) {

            tvToast.setVisibility(View.INVISIBLE);
            toastVisible = false;
        }
    }

    /**
     * Any package name containing full counts as the full version, which unlocks every filter and
     * hides ads and promo.
     */
    protected boolean isFullVersion() {
        return getActivity().getPackageName().contains("full");
    }

    public boolean isBannerEnabled() {
        return getResources().getBoolean(R.bool.banner_enabled);
    }

    /**
     * Starts the buy dialog with the given pack ids and expects a result under
     * GallerySplashActivity.BUY_DIALOG.
     */
    private void showBuyDialog(List<String> productIds) {
        Intent i = new Intent(getActivity(), BuyDialogActivity.class);
        i.putStringArrayListExtra("productIds", (ArrayList<String>) productIds);

        startActivityForResult(i, GallerySplashActivity.BUY_DIALOG);
    }

    /**
     * Returns whether the promo was already shown and marks it shown on the first call: false
     * once, then true every time after.
     */
    public boolean isPromoAppAlreadyShow() {
        SharedPreferences prefs = getActivity().getSharedPreferences("promo_app", Context.MODE_PRIVATE);
        boolean alreadyShow = prefs.getBoolean("promo_app_already_show", false);
        if (!alreadyShow) {
            SharedPreferences.Editor ed = getActivity().getSharedPreferences("promo_app", Context.MODE_PRIVATE).edit();
            ed.putBoolean("promo_app_already_show", true);
            ed.commit();
        }

        return alreadyShow;
    }

    /**
     * Stores the product id if new, then clears the lock overlay of every preset whose pack list
     * contains it; returns whether any preset matched.
     */
    public static boolean unlockByProductId(Context context, String productId) {
        boolean isUnlocked = false;
        if (!GallerySplashActivity.getProductIds(context).contains(productId)) {
            GallerySplashActivity.addProductId(context, productId);
        }

        if (processingPresets != null) {
            for (int i = 0; i < processingPresets.length; i++) {
                if (processingPresets[i].getPackIds().contains(productId)) {
                    // Uses the preset index into lockedViews, so the list must be filled in preset
                    // order by onCreateView before this runs.
                    lockedViews.get(i).setImageBitmap(null);
                    isUnlocked = true;
                    Log.d("AAA", "----- unlockByProductId ------ Unlocked : " + productId);

                }
            }
        }

        return isUnlocked;
    }

    /**
     * A build resource that unlocks every filter and turns off ads.
     */
    public boolean isUnlockedAll() {
        return getResources().getBoolean(R.bool.unlocked_all);
    }

    public boolean isProVersionPromoEnabled() {
        return getResources().getBoolean(R.bool.pro_version_promo_enabled);
    }

    /**
     * Unlocks everything when the stored install version string equals one of the entries in the
     * unlocked_versionnames resource.
     */
    public boolean isUnlockedByInstalledVersion() {
        String installVersion = SettingsHelper.getString(getActivity().getApplicationContext(), "APP_INSTALL_VERSION", "");
        String[] versionNames = getResources().getStringArray(R.array.unlocked_versionnames);
        for (int i = 0; i < versionNames.length; i++) {
            if (installVersion.equals(versionNames[i])) {
                return true;
            }
        }

        return false;
    }

}
