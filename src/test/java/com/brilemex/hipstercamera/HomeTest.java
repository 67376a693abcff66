/*
 * Tests the home screen. Launch copies the assets to external files, records the free packs as
 * owned and shows Take photo. The gallery button appears once a saved photo exists, and the rate
 * dialog appears on the fifth start. Take photo opens the camera pager, and Back there asks before
 * exiting. Swiping the pager moves the active dot, and a tap opens the camera screen and records
 * the camera as last used.
 */
package com.brilemex.hipstercamera;

import static com.brilemex.hipstercamera.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void launchCopiesAssetsOwnsTheFreePacksAndOpensHome() {
		GallerySplashActivity activity = launch();
		File assets = new File(activity.getExternalFilesDir(null), "assets");
		assertTrue(new File(assets, "presets.json").isFile());
		assertTrue(new File(assets, "drawable/filter_noir.png").isFile());
		// The four free packs count as owned without any purchase.
		assertTrue(GallerySplashActivity.getProductIds(activity).containsAll(
				Arrays.asList("pack_bw", "pack_classic", "pack_faded", "pack_vibrant")));
		assertNotNull(visible(activity.findViewById(R.id.btnTakePhoto)));
	}

	@Test
	public void homeShowsCamerasGalleryRateAndExit() throws Exception {
		GallerySplashActivity activity = launch();
		// The gallery button stays hidden while no photo has been saved, and no dialog has shown
		// yet.
		assertNull(visible(activity.findViewById(R.id.btnOpenGallery)));
		assertNull(ShadowDialog.getLatestDialog());

		File saved = photo(new File(photoFolder(), "saved.jpg"), 40, 30);
		// Starts home for opens 2 to 5 and checks for no dialog before each start, so the rate
		// dialog first shows after the fifth start.
		for (int open = 2; open <= 5; open++) {
			assertNull(ShadowDialog.getLatestDialog());
			activity = Robolectric.buildActivity(GallerySplashActivity.class).setup().get();
			idle();
		}
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		click(activity, R.id.btnOpenGallery);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The gallery button views the saved photo in the photo folder.
		assertEquals(Uri.fromFile(saved), view.getData());

		click(activity, R.id.btnTakePhoto);
		assertNotNull(visible(activity.findViewById(R.id.cameraPager)));
		assertNotNull(fragment(activity, "CameraListFragment"));
		// Back goes through onKeyDown here and raises the exit question; its positive button
		// finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.exit_question), shadowOf(exit).getMessage());
		exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cameraListSwipeMovesTheDotAndATapOpensTheCamera() {
		GallerySplashActivity activity = launch();
		click(activity, R.id.btnTakePhoto);
		LinearLayout dots = (LinearLayout) activity.findViewById(R.id.camera_dots);
		// Four camera presets give four dots, and a white centre marks the active one.
		assertEquals(4, dots.getChildCount());
		assertEquals(0xffffffff, dotColor(dots, 0));

		// A pager move to item 2 makes dot 2 active and switches dot 0 off.
		GallerySplashActivity.pager.setCurrentItem(2);
		idle();
		assertEquals(0xffffffff, dotColor(dots, 2));
		assertNotEquals(0xffffffff, dotColor(dots, 0));

		tapCamera(activity);
		assertNotNull(fragment(activity, "CameraPreviewFragment").getView());
		assertEquals(View.GONE, GallerySplashActivity.pager.getVisibility());
		// Tapping the camera hides the pager and records position 2 as the last used camera.
		assertEquals(2, GallerySplashActivity.getLastUsedCamera(activity));
	}
}
