/*
 * Shows the start screen with two buttons. Take photo swaps in the camera list on the back stack
 * and makes the activity's static pager visible. Open gallery finds the most recently modified
 * file in a fixed folder on external storage and opens it in an image viewer. Each start hides the
 * gallery button again when that folder is missing or empty.
 */
package com.brilemex.hipstercamera;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.smsbackupandroid.lib.ExceptionHandler;

import java.io.File;

public class GallerySplashFragment extends Fragment {

	public static final String FRAGMENT_TAG = "GallerySplashFragment";
	private View rootView;
	private String eventId = "splash";
	
	public void onStart() {
		super.onStart();
		
		// rootView is null until onCreateView has run.
		if (rootView!=null) {
	    	View view = rootView.findViewById(R.id.btnOpenGallery);
			if (view!=null) {
				view.setVisibility(isGalleryEmpty() ? View.GONE : View.VISIBLE);
			}
		}

	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_gallery_splash_screen, container, false);	
        
        ImageButton btnTakePhoto = (ImageButton) rootView.findViewById(R.id.btnTakePhoto);
        btnTakePhoto.setOnClickListener( new OnClickListener() {
     		public void onClick(View v) {
     			try {
	     			String fragmentTag = "CameraListFragment";
	     			Fragment newFragment = new CameraListFragment();
	     		    FragmentTransaction transaction = getFragmentManager().beginTransaction();
	     		    transaction.replace(R.id.containerAllFragment, newFragment, fragmentTag);
	     		    // Added to the back stack so the back key returns to this screen.
	     		    transaction.addToBackStack(null);
	     		    transaction.commitAllowingStateLoss();
	     		    
	     		    // Relies on GallerySplashActivity having set the static pager first.
	     		    GallerySplashActivity.pager.setVisibility(View.VISIBLE);
     			} catch (Exception ex) {
     				ex.printStackTrace();
     				new ExceptionHandler(ex, "TakePhotoClickError");
				}
			}
    	});
		
		ImageButton btnOpenGallery = (ImageButton) rootView.findViewById(R.id.btnOpenGallery);
        btnOpenGallery.setOnClickListener( new OnClickListener() {
     		public void onClick(View v) {
     			try {
     				File newest = null;
     				// listFiles returns null when the path is not a readable directory, and the
     				// loop condition handles that. On equal timestamps the earlier entry is kept.
     				File[] photos = new File(getPath()).listFiles();
     				for (int i = 0; photos != null && i < photos.length; i++) {
     					if (newest == null || photos[i].lastModified() > newest.lastModified()) {
     						newest = photos[i];
     					}
     				}
     				if (newest != null) {
     					Intent intent = new Intent(Intent.ACTION_VIEW);
     					intent.setDataAndType(Uri.parse("file://" + newest.getAbsolutePath()), "image/*");
     					startActivity(intent);
     				}
     			} catch (Exception ex) {
     				ex.printStackTrace();
     				new ExceptionHandler(ex, "OpenGalleryClickError");
     			}
			}
    	});
        
		return rootView;
	}
	
	/**
	 * Fixed folder directly under the external storage root, with a trailing slash.
	 */
	public String getPath()
	{
		return Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/InstaLomoHD/";
	}

	public boolean isShowingAds() {
		return true;
	}

	/**
	 * Reports empty when the folder is missing or unreadable, has no entries, or the check throws.
	 * Any entry, a subfolder included, counts as content.
	 */
	public boolean isGalleryEmpty() {
		boolean result = true;
		boolean exists = false;
		
		try{
			String path = getPath();
			File folder = new File(path);
			if(folder.exists()) {
				File[] listofFiles = folder.listFiles();
				if(listofFiles != null) {
					if(listofFiles.length > 0) {
						exists = true;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			new ExceptionHandler(ex, "isGalleryEmptyError");
		}
		
		if (exists) {
			result = false;
		}
		return result;
	}
}
