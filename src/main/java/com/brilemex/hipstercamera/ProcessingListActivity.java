/*
 * Lets the user pick a processing preset from a paged grid of thumbnails and passes it to
 * GallerySplashActivity, along with the camera position this screen received. onCreate counts the
 * presets, configures the pager adapter, builds one dot per page and reopens the page last used,
 * which is saved through SettingsHelper. Page changes keep currentPage and the dots in step, and
 * onClick turns a tapped holder plus currentPage into a preset index.
 */
package com.brilemex.hipstercamera;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.smsbackupandroid.lib.SettingsHelper;
import com.wisesharksoftware.core.Utils;

public class ProcessingListActivity extends FragmentActivity {
	public static final String PROCESSING_POSITION = "processing_position";
	public static final String LAST_SELECTED_PAGE = "last_selected_page";
	
	private int cameraPosition;
	private int layoutsPerPage = 6;
	private int layoutsNumber = 12;
	private int pageCount = 0;
	private int currentPage = 0;
	ImageView[] dots;
	View lastSelected;
	LayoutPagerAdapter lpa;
	ViewPager pager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, or the platform throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
        setContentView(R.layout.processing_list);
        cameraPosition = CameraListFragment.getPosition(getIntent());
        layoutsNumber = CameraListFragment.getPresets(
        		this, false).getProcessingPresets().length;
        // Same ceiling as the adapter's page count: 12 presets at 6 per page gives 2 dots.
        pageCount = (int)Math.ceil((double)layoutsNumber / layoutsPerPage);
        
        pager = (ViewPager)findViewById(R.id.proc_pager);
        lpa = new LayoutPagerAdapter(getSupportFragmentManager());
        lpa.setLayoutsInfo(layoutsNumber, layoutsPerPage, getPackageName(), this);
        pager.setAdapter(lpa);
        pager.setOnPageChangeListener(
        		new ViewPager.SimpleOnPageChangeListener(){
        			@Override
        			public void onPageSelected(int position) {
        				indicateCurrentPage(position);
        			}
        		});
        formPagesIndicator();
        // Dots are updated before the pager moves. A saved page 1 darkens dot 0 and lights dot 1.
        // The saved page must be below pageCount or the dots lookup throws.
        indicateCurrentPage(getLastSelectedPage());
        pager.setCurrentItem(getLastSelectedPage(), false);
	}
	
	public void onStart() {
		super.onStart();
		if (getPackageName().contains("full") ||
			GallerySplashActivity.getPurchasesCount(this) > 0) {
			hideAds();
		}
		// set transparent background 
		if (lastSelected != null) {
			lastSelected.setBackgroundDrawable(null);
		}
	}
		
	private void hideAds() {}
	
	/**
	 * Called from the layout for a holder view; its position in holderId gives the index within
	 * the current page.
	 */
	public void onClick(View v) {
		int holderId = v.getId();
		// iterate to detect clicked holder
		int holderNumber = layoutsPerPage;
		for (int i = 0; i < layoutsPerPage; i++) {
			if (LayoutPageFragment.holderId[i] == holderId) {
				holderNumber = i;
				break;
			}
		}
		// set background for clicked imagview
		lastSelected = v;
		v.setBackgroundColor(Color.WHITE);
		// Example: page 1, holder 2 at six per page gives 1*6+2 = 8, and it opens only if fewer
		// than 8 presets is false, i.e. 8 < layoutsNumber.
		if (holderNumber <= layoutsPerPage && currentPage*layoutsPerPage + holderNumber < layoutsNumber) {
			// calculated processing position
			int processing = currentPage*layoutsPerPage + holderNumber;
			// Saved so the next visit reopens this page.
			setLastSelectedPage(currentPage);
			startCameraPreviewActivity(processing);
		}
	}
	
	private void startCameraPreviewActivity(int id) {
		Intent intent = new Intent(this, GallerySplashActivity.class);
		CameraListFragment.setPosition(intent, cameraPosition);
		setPosition(intent, id);
		startActivity(intent);
	}
	
	/**
	 * Only the old and new dots are redrawn. When the page is unchanged, as on first display at
	 * page 0, the dot is just marked active.
	 */
	private void indicateCurrentPage(int newCurrentPage) {
		if (currentPage != newCurrentPage) {
			dots[currentPage].setImageResource(R.drawable.dot);
			dots[newCurrentPage].setImageResource(R.drawable.dot_active);
			currentPage = newCurrentPage;
		} else {
			dots[newCurrentPage].setImageResource(R.drawable.dot_active);
		}
	}
	
	private void formPagesIndicator() {
		dots = new ImageView[pageCount];
		LinearLayout pagingLayout = (LinearLayout)findViewById(R.id.proc_paging);
		LinearLayout.LayoutParams lp = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int side_margin = Utils.dpToPix(7, getApplicationContext());
		int bottom_margin = Utils.dpToPix(15, getApplicationContext());
		lp.setMargins(side_margin, 0, side_margin, bottom_margin);
		for (int i = 0; i < pageCount; i++) {
			dots[i] = new ImageView(getApplicationContext());
			dots[i].setImageResource(R.drawable.dot);
			dots[i].setLayoutParams(lp);
			pagingLayout.addView(dots[i]);
		}
	}
	
	public static void setPosition(Intent intent, int position) {
		intent.putExtra(PROCESSING_POSITION, position);
	}
	
	public static int getPosition(Intent intent) {
		// Returns -1 when the extra is absent.
		return intent.getIntExtra(PROCESSING_POSITION, -1);
	}
	
	public int getLastSelectedPage() {
		// Defaults to page 0 when nothing was stored.
		return SettingsHelper.getInt(this, LAST_SELECTED_PAGE, 0);
	}
	public void setLastSelectedPage(int page) {
		SettingsHelper.setInt(this, LAST_SELECTED_PAGE, page);
	}
}
