/*
 * Shows an image file in a TouchImageView for rotating and mirroring, then crops it into an output
 * file with a background CropTask and returns the output Uri as the activity result. The input
 * path, output path and ratio come from intent extras. The image is loaded after the window first
 * gains focus and again on each Container size change, so the view has real dimensions. btnsEnable
 * turns off every edit button once cropping starts, and the view is released in onDestroy.
 */
package com.brilemex.hipstercamera;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdView;
import com.wisesharksoftware.crop.Container;
import com.wisesharksoftware.crop.CropTask;
import com.wisesharksoftware.crop.TouchImageView;
import com.wisesharksoftware.ui.BaseActivity;

import java.io.File;

public class RotateAndCropActivity extends BaseActivity implements Container.OnContainerSizeChanged{
	public final static String INPUT_FILE_NAME = "input file name";
	public final static String OUTPUT_FILE_NAME = "output file name";
	public final static String RATIO = "ratio";
	public final static String MULTY = "multy";
	
    private static final String LOG_TAG = "RotateAndCropActivity";
    private ProgressDialog progressBar_;
    private TouchImageView image;
    private Container container;
    private String input;
    private String output;
    
    private boolean multy;
    /**
     * True until the first focus change, so setImage runs only once from onWindowFocusChanged.
     */
    private boolean start = true;
    private float svRatio = 1f;
    private boolean btnsEnable = true;
    private AdView adView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		container = (Container) findViewById(R.id.container);
		image = (TouchImageView) findViewById(R.id.image);
		// Bad or missing extras are only logged; the activity stays open.
		try {
			getIntentValues();
		} catch (EmptyIntentException e) {
			Log.e(LOG_TAG, e.getMessage());
		}
		container.setOnContainerSizeChanged(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (start) {
			start = false;
			setImage();
		}
	}
    
    private void getIntentValues() throws EmptyIntentException {
        Intent intent = getIntent();
        // Input, output and ratio are read only if all three extras exist; MULTY is optional and
        // defaults to false.
        if (intent.hasExtra(INPUT_FILE_NAME) && intent.hasExtra(OUTPUT_FILE_NAME) && intent.hasExtra(RATIO)) {
        	input = intent.getStringExtra(INPUT_FILE_NAME);
            output = intent.getStringExtra(OUTPUT_FILE_NAME);
            // A missing value reads as 0, which the check below rejects.
            svRatio = intent.getFloatExtra(RATIO, 0);
            multy = intent.getBooleanExtra(MULTY, false);
        }
        // Fails when either path is null or empty or the ratio is 0; e.g. a ratio extra of 0.0
        // throws even with both paths set.
        if (input == null || input.length() <= 0 || output == null || output.length() <= 0 || svRatio == 0) {
            throw new EmptyIntentException();
        }
    }
    
    private void setImage() {
    	image.setBitmap(input, container, svRatio);
    }

	@Override
	public void onContainerSizeChanged() {
		Log.d(LOG_TAG, "container size changed");
		setImage();
	}
	
	public void onClickBtnRotate(View v) {
		if (btnsEnable) {
			// In multy mode the view's rotateOnlyBitmap is used instead of rotate.
			if (multy) {
				image.rotateOnlyBitmap();
			} else {
				image.rotate();
			}
		}
	}
	
	public void onClickBtnMirrorV(View v) {
		if (btnsEnable) {
    		image.mirrorV();
    	}
    }

    public void onClickBtnMirrorH(View v) {
    	if (btnsEnable) {
    		image.mirrorH();
    	}
    }
    
    public void onBtnApplyClick(View v) {
        if (btnsEnable) {
        	// Cleared before the task starts so a second tap cannot launch another crop; it is
        	// never set back, because the activity finishes when the task ends.
        	btnsEnable = false;
            CroppingTask task = new CroppingTask(image, input, output);
            // The last argument makes the dialog non-cancelable, so the user waits for the crop.
            progressBar_ = ProgressDialog.show(this, "", "cropping..", true, false);
            task.execute();
        }
    }
    
    /**
     * Inner class so onPostExecute can reach progressBar_, output and the activity's setResult and
     * finish.
     */
    public class CroppingTask extends CropTask {

        public CroppingTask(TouchImageView image, String input, String output) {
            super(image, input, output);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(progressBar_ != null) {
                // Any exception from dismiss is only logged, so the result is still set and the
                // activity still finishes.
                try {
                    progressBar_.dismiss();
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage());
                }
            }
            
            Intent intent = new Intent();
            // The output Uri is attached on failure too, together with RESULT_CANCELED.
            intent.setData(Uri.fromFile(new File(output)));
            setResult(result ? RESULT_OK : RESULT_CANCELED, intent);
            finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (isFullVersion() ||
        	GallerySplashActivity.getPurchasesCount(this) > 0) {
        	hideAds();
        }
    }
    
    /**
     * Inner exception whose message is always the fixed MESSAGE text.
     */
    public class EmptyIntentException extends Exception {
        private static final long serialVersionUID = 1L;
        private static final String MESSAGE = "empty intent params";
        @Override
        public String getMessage() {
            return MESSAGE;
        }
    }
    
	@Override
	protected int getRootLayout() {
		return R.id.crop_layout;
	}

	@Override
	protected int getPortraitLayout() {
		return R.layout.activity_rotate_and_crop;
	}

	@Override
	protected int getLandscapeLayout() {
		return R.layout.activity_rotate_and_crop;
	}

	@Override
	protected String getFlurryKey() {
		return getString(R.string.flurryApiKey);
	}
	
	private void hideAds() {}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		image.release();
	}
}
