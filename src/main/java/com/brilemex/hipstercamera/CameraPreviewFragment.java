/*
 * Camera screen for the selected preset: it shows the preset's image, and the shutter asks an
 * outside camera app to write a JPEG to a path chosen under the photo folder. On a successful
 * answer it makes that file the only entry of the shared GallerySplashActivity.imgUris list and
 * swaps in ChooseProcessingFragment on the back stack. The chosen path is kept in the instance
 * state, because the fragment can be recreated while the camera app is in front.
 */
package com.brilemex.hipstercamera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.smsbackupandroid.lib.ExceptionHandler;
import com.wisesharksoftware.core.Utils;

import java.io.File;

public class CameraPreviewFragment extends Fragment {
	private static final int CAPTURE_REQUEST = 1;
	private static final String PHOTO_FILE_NAME = "PHOTO_FILE_NAME";
	/**
	 * Set when the shutter is pressed and read back in onActivityResult, which needs the same path
	 * the camera app was told to write to.
	 */
	private String photoFileName;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.camera_preview, container, false);
		// Restores the path chosen before recreation, so a capture that returns afterwards still
		// finds its file.
		if (savedInstanceState != null) {
			photoFileName = savedInstanceState.getString(PHOTO_FILE_NAME);
		}
		ImageView camera = (ImageView) rootView.findViewById(R.id.camera_preview_image);
		// GallerySplashActivity.cameraPosition must be a valid preset index here.
		String resName = CameraListFragment.getPresets(getActivity(), false)
				.getCameraPresets()[GallerySplashActivity.cameraPosition].getImageResourceName();
		camera.setImageResource(getResources().getIdentifier(
				resName, "drawable", getActivity().getPackageName()));

		rootView.findViewById(R.id.shutter).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try {
					// The target path is derived from the photoFolder string and the "jpg"
					// extension. Any exception here is caught below, so a failed press starts no
					// camera and leaves the screen as it was.
					photoFileName = Utils.getFullFileName(getString(R.string.photoFolder), "jpg");
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoFileName)));
					startActivityForResult(intent, CAPTURE_REQUEST);
				} catch (Exception ex) {
					ex.printStackTrace();
					new ExceptionHandler(ex, "ShutterClickError");
				}
			}
		});
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(PHOTO_FILE_NAME, photoFileName);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled captures and other request codes change nothing.
		if (requestCode == CAPTURE_REQUEST && resultCode == Activity.RESULT_OK) {
			// Clearing first leaves the new photo as the list's only entry.
			GallerySplashActivity.imgUris.clear();
			GallerySplashActivity.imgUris.add(Uri.fromFile(new File(photoFileName)));
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.replace(R.id.containerAllFragment, new ChooseProcessingFragment(),
					ChooseProcessingFragment.FRAGMENT_TAG);
			// With the back stack entry, Back returns from the filter screen to this camera
			// screen.
			transaction.addToBackStack(null);
			// A result can arrive before the host resumes, when its state may already be saved and
			// a plain commit() would throw.
			transaction.commitAllowingStateLoss();
		}
	}
}
