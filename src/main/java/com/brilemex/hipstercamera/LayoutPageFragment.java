/*
 * Shows one page of preset thumbnails inside a pager, filling up to six image holders with the
 * drawable named by the preset at index holders * page + i. Paging settings live in static fields
 * that LayoutPagerAdapter.setLayoutsInfo must fill before any page is built, so every page shares
 * the same holder count, total, package name and context. Holders past the last preset are
 * cleared.
 */
package com.brilemex.hipstercamera;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class LayoutPageFragment extends Fragment {
	public static final String ARG_PAGE = "page";
	public static final int[] holderId = {
		R.id.lth01, R.id.lth02, R.id.lth03, R.id.lth04, R.id.lth05, R.id.lth06};
	/**
	 * Page size shared by all pages; it must not exceed the six ids in holderId or the lookup
	 * below goes out of bounds.
	 */
	public static int holders = 0;
	public static int layoutsTotal = 0;
	public static String packageName;
	public static Context context;
	
	public static void setHoldersNumber(int number) {
		holders = number;	}
	public static void setLayoutsNumber(int number) {
		layoutsTotal = number;	}
	public static void setPackagename(String name) {
		packageName = name;
	}
	public static void setContext(Context _context) {
		context = _context;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layouts_fragment, container, false);
        int page = getArguments().getInt(ARG_PAGE);
        // how many holders should be active
        int layoutsOnView = layoutsTotal - holders * page;
        // Pages before the last would get more than a page holds, so the count is capped: 12
        // layouts on page 0 gives 12, capped to 6.
        if (layoutsOnView > holders)
        	layoutsOnView = holders;
        for (int i = 0; i < holders; i++) {
        	ImageView holder = (ImageView)rootView.findViewById(holderId[i]);
        	if (i < layoutsOnView) {
        		// Global preset index: page 1, holder 2 with six holders reads preset 8.
        		String resName = CameraListFragment.getPresets(
        				context, false).getProcessingPresets()[holders * page + i]
        				.getImageResourceName();
        		// The thumbnail is found by resource name at run time, so the name must match a
        		// drawable in packageName.
        		int resId = getResources().getIdentifier(
        				resName, "drawable", packageName);
        		holder.setImageResource(resId);
        	} else {
        		// Holders with no preset are cleared so the tail of the last page shows nothing.
        		holder.setImageDrawable(null);
        	}
        }
        
        return rootView;
    }
}
