/*
 * Shows one pager page: the image of the camera preset whose index comes in the ARG_PAGE argument,
 * looked up by resource name among the drawables of the static packageName. The static context and
 * packageName must be set through their setters before any page is created. The click listener
 * must also be set before onCreateView, because it is attached only there.
 */
package com.brilemex.hipstercamera;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

public class CameraPageFragment extends Fragment {
	public static final String ARG_PAGE = "page";
	public static String packageName;
	public static Context context;
	private OnClickListener cameraOnClick;

	public static void setPackagename(String name) {
		packageName = name;
	}
	public static void setContext(Context _context) {
		context = _context;
	}

	public void setCameraOnClick(OnClickListener listener) {
		cameraOnClick = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		ImageView camera = (ImageView) inflater.inflate(R.layout.camera_page, container, false);
		// The page must be a valid index into getCameraPresets(), or the array access throws.
		int page = getArguments().getInt(ARG_PAGE);
		String resName = CameraListFragment.getPresets(
				context, false).getCameraPresets()[page].getImageResourceName();
		camera.setImageResource(getResources().getIdentifier(resName, "drawable", packageName));
		camera.setOnClickListener(cameraOnClick);
		return camera;
	}
}
