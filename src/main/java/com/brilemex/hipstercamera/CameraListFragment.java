/*
 * Builds the camera list screen: a row of page dots, one per camera preset, and a Filters button
 * that opens ProcessingListActivity for the camera at GallerySplashActivity.cameraPosition. The
 * presets are parsed once from the presets.json asset and cached in a static field, which the
 * pager pages and the camera screen read as well. The dots are also static, so the pager can call
 * indicateCurrentPage from outside to light the dot for a new page. onStart shows the shared pager
 * each time this screen starts.
 */
package com.brilemex.hipstercamera;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.wisesharksoftware.core.Presets;
import com.wisesharksoftware.core.Utils;

import java.io.InputStream;
import java.util.Scanner;

public class CameraListFragment extends Fragment {
	public static final String CAMERA_POSITION = "camera_position";
	private static final String PRESETS_FILE = "presets.json";
	/**
	 * Static cache shared by every caller; it stays filled across fragment instances until a call
	 * with reload set re-reads the asset.
	 */
	private static Presets presets;
	/**
	 * Replaced by each onCreateView; until then, or while its length differs from the count passed
	 * in, indicateCurrentPage does nothing.
	 */
	private static ImageView[] dots;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.camera_list, container, false);
		LinearLayout dotsLayout = (LinearLayout) rootView.findViewById(R.id.camera_dots);
		int count = getPresets(getActivity(), false).getCameraPresets().length;
		int sideMargin = Utils.dpToPix(7, getActivity());
		dots = new ImageView[count];
		for (int i = 0; i < count; i++) {
			dots[i] = new ImageView(getActivity());
			dots[i].setPadding(sideMargin, 0, sideMargin, 0);
			dotsLayout.addView(dots[i]);
		}
		// Lights the dot for the camera already selected, because the pager only reports later
		// page changes.
		indicateCurrentPage(GallerySplashActivity.cameraPosition, count);
		rootView.findViewById(R.id.btn_filters).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ProcessingListActivity.class);
				setPosition(intent, GallerySplashActivity.cameraPosition);
				startActivity(intent);
			}
		});
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		GallerySplashActivity.pager.setVisibility(View.VISIBLE);
	}

	/**
	 * The page is taken modulo count, so page 6 with 4 cameras lights dot 2, and exactly one dot
	 * gets dot_active.
	 */
	public static void indicateCurrentPage(int page, int count) {
		if (dots == null || dots.length != count) {
			return;
		}
		for (int i = 0; i < count; i++) {
			dots[i].setImageResource(i == page % count ? R.drawable.dot_active : R.drawable.dot);
		}
	}

	/**
	 * The "\\A" delimiter matches only at the start of the input, so next() returns the whole file
	 * as one token. Any failure to open or parse the asset is rethrown unchecked.
	 */
	public static Presets getPresets(Context context, boolean reload) {
		if (presets == null || reload) {
			try {
				InputStream in = context.getAssets().open(PRESETS_FILE);
				presets = Presets.fromJSON(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
				in.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return presets;
	}

	public static void setPosition(Intent intent, int position) {
		intent.putExtra(CAMERA_POSITION, position);
	}

	/**
	 * Returns -1 when the intent carries no position.
	 */
	public static int getPosition(Intent intent) {
		return intent.getIntExtra(CAMERA_POSITION, -1);
	}
}
