/*
 * Supplies one LayoutPageFragment per page of presets and computes the page count. setLayoutsInfo
 * must run before the adapter is attached to a pager, since it sets both getCount and the static
 * settings every page fragment reads.
 */
package com.brilemex.hipstercamera;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class LayoutPagerAdapter extends FragmentPagerAdapter {
	private int pagesNumber = 0;
	
	public LayoutPagerAdapter(FragmentManager fm) {
		super(fm);
	}
	
	public void setLayoutsInfo(
			int layoutsNumber, int layoutsPerPage, String packagename, Context context){
		// Ceiling division: 13 layouts at 6 per page gives 2 pages, plus 1 for the remainder, so
		// 3; layoutsPerPage must be non-zero.
		pagesNumber = layoutsNumber / layoutsPerPage;
		if (layoutsNumber % layoutsPerPage > 0) pagesNumber++;
		LayoutPageFragment.setHoldersNumber(layoutsPerPage);
		LayoutPageFragment.setLayoutsNumber(layoutsNumber);
		LayoutPageFragment.setPackagename(packagename);
		LayoutPageFragment.setContext(context);
	}
	
	public int getPagesNumber() {return pagesNumber;}

	@Override
	public Fragment getItem(int i) {
		// A new fragment per call; the page index travels in the arguments Bundle so the fragment
		// can read it back in onCreateView.
		Fragment fragment = new LayoutPageFragment();
		Bundle args = new Bundle();
		args.putInt(LayoutPageFragment.ARG_PAGE, i);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return pagesNumber;
	}
}
