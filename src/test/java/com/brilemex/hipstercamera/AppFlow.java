/*
 * Shared steps for the Robolectric tests. launch() runs SplashActivity with AsyncTasks inline and
 * then the home screen that it starts. The other helpers write four-colour JPEGs, tap through the
 * screens, run the main looper after each step so that posted work has finished, and find
 * fragments by tag. homeController is static and overwritten by every launch(), so a test that
 * pauses or recreates home must have called launch() first. The colour constants are the values
 * the tests compare decoded pixels against.
 */
package com.brilemex.hipstercamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

// Test helper: drives the app as a person would, from SplashActivity on, on photos that it writes.
class AppFlow {
	/**
	 * Opaque ARGB quadrant colours, set far apart so that each one stays recognisable after JPEG
	 * loss.
	 */
	static final int RED = 0xffc83c28;
	static final int BLUE = 0xff2850c8;
	static final int GREEN = 0xff28b43c;
	static final int YELLOW = 0xffe6d232;

	/**
	 * Runs every task queued on the main looper, so that clicks, fragment transactions and posted
	 * UI work are finished before a test checks anything.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the GallerySplashActivity that launch() started, to pause, resume or recreate it
	static ActivityController<GallerySplashActivity> homeController;

	// SplashActivity, then the GallerySplashActivity that it starts; AsyncTasks run in line
	static GallerySplashActivity launch() {
		// Runnable::run makes every AsyncTask run its background work on the calling thread, so
		// its results are in place by the next idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		idle();
		// The splash must have started home for a result, and the assertion checks that the same
		// intent was also recorded as its next started activity.
		Intent home = shadowOf(splash).getNextStartedActivityForResult().intent;
		assertEquals(home, shadowOf(splash).getNextStartedActivity());
		// Building home from that intent passes on whatever extras the splash put in it.
		homeController = Robolectric.buildActivity(GallerySplashActivity.class, home).setup();
		idle();
		return homeController.get();
	}

	// a JPEG in four quadrants: red, blue / green, yellow
	static File photo(File file, int w, int h) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Integer halves split the image: for 400 by 300, (100,75) is red, (300,75) blue,
				// (100,200) green and (300,200) yellow, and with an odd width the middle column
				// goes to the right half.
				bitmap.setPixel(x, y, y < h / 2 ? (x < w / 2 ? RED : BLUE) : (x < w / 2 ? GREEN : YELLOW));
			}
		}
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// Quality 95 keeps the colours close enough for the tests' per-channel tolerances.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return file;
	}

	static File photoFolder() {
		// Must be the folder the app saves into, since the save test compares the saved file's
		// parent with it.
		return new File(Environment.getExternalStorageDirectory(), "InstaLomoHD");
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	static Fragment fragment(GallerySplashActivity activity, String tag) {
		return activity.getSupportFragmentManager().findFragmentByTag(tag);
	}

	// home -> Take photo -> a tap on the current camera: the camera screen
	static void openCamera(GallerySplashActivity activity) {
		click(activity, R.id.btnTakePhoto);
		tapCamera(activity);
	}

	// a tap on the camera that the camera list shows
	static void tapCamera(GallerySplashActivity activity) {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<item id>", and by
		// default the item id is the position, so this finds the page for the current camera.
		fragment(activity, "android:switcher:" + R.id.cameraPager + ":" + GallerySplashActivity.cameraPosition)
				.getView().findViewById(R.id.camera_image).performClick();
		idle();
	}

	// the shutter, answered by the camera app with the given photo (null: cancelled)
	static void capture(GallerySplashActivity activity, Writer photo) throws Exception {
		click(activity, R.id.shutter);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The photo is written to the very path the camera screen asked for; with null nothing is
		// written and the answer is RESULT_CANCELED.
		if (photo != null) {
			photo.write(new File(output.getPath()));
		}
		// The result is matched to the request by its intent, which stands in for the camera app's
		// answer.
		shadowOf(activity).receiveResult(request.intent, photo != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
		idle();
	}

	interface Writer {
		void write(File file) throws Exception;
	}

	static ChooseProcessingFragment openFilterScreen(GallerySplashActivity activity) throws Exception {
		openCamera(activity);
		// A 400 by 300 capture, which the filter tests scale against.
		capture(activity, file -> photo(file, 400, 300));
		return (ChooseProcessingFragment) fragment(activity, ChooseProcessingFragment.FRAGMENT_TAG);
	}

	// a filter's item: a FrameLayout of its icon and its lock; the first item is the promo for the full version
	static ViewGroup filter(Activity activity, int index) {
		ScrollView procList = (ScrollView) activity.findViewById(R.id.proc_list);
		// Child 0 of the scroll view is the item container, so filter(activity, 1) returns that
		// container's second child.
		return (ViewGroup) ((ViewGroup) procList.getChildAt(0)).getChildAt(index + 1);
	}

	static Bitmap bitmap(ImageView view) {
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	// the colour at the middle of a page dot: white when it is the active one
	static int dotColor(ViewGroup dots, int i) {
		Bitmap dot = bitmap((ImageView) dots.getChildAt(i));
		// Samples the centre pixel, where the dot's colour is drawn.
		return dot.getPixel(dot.getWidth() / 2, dot.getHeight() / 2);
	}

	static Bitmap decode(String path) {
		return BitmapFactory.decodeFile(path);
	}

	static View visible(View view) {
		// isShown also requires every ancestor to be visible, so a view on a hidden screen comes
		// back as null.
		return view != null && view.isShown() ? view : null;
	}
}
