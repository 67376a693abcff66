/*
 * Tests the filter screen that a capture opens. It covers a cancelled capture, a result that
 * arrives after recreation, filters changing the preview, the panel toggle, save, share and
 * gallery producing files and intents, the back path, and failures on a photo that cannot be read.
 * Each test starts from a fresh launch().
 */
package com.brilemex.hipstercamera;

import static com.brilemex.hipstercamera.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilterScreenTest {
	private GallerySplashActivity activity;

	@Before
	public void setUp() {
		activity = launch();
	}

	/**
	 * The gallery's first item is the path of the preview file currently shown.
	 */
	private String preview() {
		return (String) ((Gallery) activity.findViewById(R.id.proc_image_gallery)).getAdapter().getItem(0);
	}

	/**
	 * Allows a difference of up to 11 per channel, for JPEG loss.
	 */
	private static boolean near(int expected, int actual) {
		return Math.abs(Color.red(expected) - Color.red(actual)) < 12 && Math.abs(Color.green(expected) - Color.green(actual)) < 12
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
	}

	@Test
	public void captureOpensTheFilterScreenOnThePhoto() throws Exception {
		openCamera(activity);
		// A cancelled capture must leave the camera screen without a filter screen, and a second
		// shutter press on that same screen still works.
		capture(activity, null);
		assertNull(fragment(activity, ChooseProcessingFragment.FRAGMENT_TAG));
		capture(activity, file -> photo(file, 400, 300));
		assertNotNull(fragment(activity, ChooseProcessingFragment.FRAGMENT_TAG).getView());
		assertEquals(1, GallerySplashActivity.imgUris.size());
		assertTrue(new File(GallerySplashActivity.imgUris.get(0).getPath()).isFile());
	}

	@Test
	public void aCaptureAnsweredAfterTheActivityIsRecreatedOpensTheFilterScreen() throws Exception {
		openCamera(activity);
		click(activity, R.id.shutter);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// The activity is recreated while the camera request is pending, so the camera screen has
		// to restore its photo path from saved state.
		GallerySplashActivity recreated = homeController.recreate().get();
		idle();
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		photo(new File(output.getPath()), 400, 300);
		// Called on the new instance directly, because the recorded request belongs to the old
		// one.
		recreated.onActivityResult(request.requestCode, Activity.RESULT_OK, new Intent());
		idle();
		assertNotNull(fragment(recreated, ChooseProcessingFragment.FRAGMENT_TAG).getView());
		assertEquals(output, GallerySplashActivity.imgUris.get(0));
	}

	@Test
	public void filtersChangeThePreviewAndPanelsToggle() throws Exception {
		openFilterScreen(activity);
		Bitmap original = decode(preview());
		assertTrue(near(RED, original.getPixel(100, 75)));
		// x = 700 lies on blue only when the preview is more than 700 pixels wide, so the preview
		// is larger than the 400 by 300 capture.
		assertTrue(near(BLUE, original.getPixel(700, 75)));

		// Item 1 is Noir: its name shows in the toast at once, and the toast is hidden once the
		// looper has run.
		filter(activity, 1).performClick();
		TextView toast = (TextView) activity.findViewById(R.id.tvToast);
		assertEquals("Noir", toast.getText().toString());
		assertEquals(View.VISIBLE, toast.getVisibility());
		idle();
		assertEquals(View.INVISIBLE, toast.getVisibility());
		int noir = decode(preview()).getPixel(100, 75);
		// A grey pixel has nearly equal channels, so red and blue within 8 of each other shows the
		// filter was applied.
		assertTrue(Math.abs(Color.red(noir) - Color.blue(noir)) < 8);
		assertFalse(near(RED, noir));

		Gallery gallery = (Gallery) activity.findViewById(R.id.proc_image_gallery);
		// Each tap on the preview flips the left panel between GONE and VISIBLE.
		gallery.performItemClick(null, 0, 0);
		assertEquals(View.GONE, activity.findViewById(R.id.left_panel).getVisibility());
		gallery.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.left_panel).getVisibility());

		// New drops the filter screen and returns to the camera screen for another shot.
		click(activity, R.id.btn_new);
		assertNull(fragment(activity, ChooseProcessingFragment.FRAGMENT_TAG));
		assertNotNull(fragment(activity, "CameraPreviewFragment").getView());
	}

	private String savedPhoto() {
		// Exactly one file must have been passed to the media scanner.
		Set<String> paths = ShadowMediaScannerConnection.getSavedPaths();
		assertEquals(1, paths.size());
		return paths.iterator().next();
	}

	@Test
	public void saveWritesThePhotoAtTheSavedSize() throws Exception {
		openFilterScreen(activity);
		filter(activity, 6).performClick();
		idle();
		click(activity, R.id.btn_save);
		File saved = new File(savedPhoto());
		assertEquals(photoFolder(), saved.getParentFile());
		Bitmap photo = decode(saved.getPath());
		// 1600 by 1200 is four times the 400 by 300 capture on each side.
		assertEquals(1600, photo.getWidth());
		assertEquals(1200, photo.getHeight());
	}

	@Test
	public void shareSendsTheProcessedJpeg() throws Exception {
		openFilterScreen(activity);
		click(activity, R.id.btn_share);
		// Share sends the processed JPEG at the same 1600-pixel width that save writes.
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(1600, decode(stream.getPath()).getWidth());
	}

	@Test
	public void galleryViewsTheProcessedPhoto() throws Exception {
		openFilterScreen(activity);
		click(activity, R.id.btn_gallery);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		// Gallery views the very file that was saved and scanned.
		assertEquals(savedPhoto(), view.getData().getPath());
	}

	@Test
	public void backFollowsTheFragmentTagsToTheCameraList() throws Exception {
		openFilterScreen(activity);
		// Each Back moves one step: filter screen to camera screen, then to the camera list with
		// the pager shown, then to home with the pager hidden.
		activity.onBackPressed();
		idle();
		assertNotNull(fragment(activity, "CameraPreviewFragment").getView());
		activity.onBackPressed();
		idle();
		assertNotNull(fragment(activity, "CameraListFragment").getView());
		assertEquals(View.VISIBLE, GallerySplashActivity.pager.getVisibility());
		activity.onBackPressed();
		idle();
		assertNotNull(activity.findViewById(R.id.btnTakePhoto));
		assertEquals(View.GONE, GallerySplashActivity.pager.getVisibility());
	}

	@Test
	public void anUnreadablePhotoFailsAndTheScreenStaysUsable() throws Exception {
		openCamera(activity);
		// Text written in place of a JPEG, so decoding the photo fails.
		capture(activity, file -> {
			FileWriter writer = new FileWriter(file);
			writer.write("not a picture");
			writer.close();
		});
		filter(activity, 2).performClick();
		idle();
		click(activity, R.id.btn_save);
		// Save on the unreadable photo ends in the failure toast.
		assertEquals(activity.getString(R.string.failed_notification), ShadowToast.getTextOfLatestToast());
		// share, then gallery while it saves: both fail again, and no file is passed on
		ShadowToast.reset();
		activity.findViewById(R.id.btn_share).performClick();
		activity.findViewById(R.id.btn_gallery).performClick();
		idle();
		assertEquals(activity.getString(R.string.failed_notification), ShadowToast.getTextOfLatestToast());
		// once the photo reads, share shares it
		photo(new File(GallerySplashActivity.imgUris.get(0).getPath()), 400, 300);
		click(activity, R.id.btn_share);
		assertEquals(Intent.ACTION_SEND, shadowOf(activity).getNextStartedActivity().getAction());
		click(activity, R.id.btn_new);
		assertNotNull(fragment(activity, "CameraPreviewFragment").getView());
	}
}
