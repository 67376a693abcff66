/*
 * Tests the crop screen. A 200 by 100 four-colour photo is cropped at ratio 1 into a square
 * output, and the quadrant colours are checked after no change, a rotation and each mirror. An
 * output whose folder is missing makes the screen answer RESULT_CANCELED. Starting without extras
 * is logged and does not close the screen.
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

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class RotateAndCropActivityTest {

	private interface Action {
		void on(RotateAndCropActivity activity);
	}

	// the output's quadrants, clockwise, after a crop that succeeds
	private static int[] crop(Action action) throws Exception {
		File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "out.jpg");
		RotateAndCropActivity activity = apply(output, action);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(Uri.fromFile(output), shadowOf(activity).getResultIntent().getData());
		Bitmap out = decode(output.getPath());
		int w = out.getWidth();
		assertEquals(w, out.getHeight());
		// Samples a quarter and three quarters of the way across: with w = 100 the points are
		// (25,25), (75,25), (75,75), (25,75), clockwise from top-left.
		int a = w / 4;
		int b = w * 3 / 4;
		return new int[] {out.getPixel(a, a), out.getPixel(b, a), out.getPixel(b, b), out.getPixel(a, b)};
	}

	// crops a 200x100 photo of four quadrants to ratio 1 into the output after the action
	private static RotateAndCropActivity apply(File output, Action action) throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		File input = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "in.jpg"), 200, 100);
		Intent intent = new Intent().putExtra(RotateAndCropActivity.INPUT_FILE_NAME, input.getPath())
				.putExtra(RotateAndCropActivity.OUTPUT_FILE_NAME, output.getPath())
				.putExtra(RotateAndCropActivity.RATIO, 1f);
		ActivityController<RotateAndCropActivity> controller = Robolectric.buildActivity(RotateAndCropActivity.class, intent);
		// The screen is set up, given window focus and run on the looper before the action, so the
		// action applies to the loaded photo.
		RotateAndCropActivity activity = controller.setup().windowFocusChanged(true).get();
		idle();
		action.on(activity);
		activity.onBtnApplyClick(null);
		idle();
		return activity;
	}

	/**
	 * Allows a difference of up to 23 per channel, wider than the filter tests, because the
	 * colours pass through two JPEG encodings and a crop.
	 */
	private static void assertQuadrants(int[] actual, int... expected) {
		for (int i = 0; i < 4; i++) {
			assertTrue("quadrant " + i, Math.abs(Color.red(expected[i]) - Color.red(actual[i])) < 24
					&& Math.abs(Color.green(expected[i]) - Color.green(actual[i])) < 24
					&& Math.abs(Color.blue(expected[i]) - Color.blue(actual[i])) < 24);
		}
	}

	@Test
	public void applyCropsRotatedAndMirroredPhotos() throws Exception {
		// With no action, the quadrants read red, blue, yellow, green clockwise: each source
		// quadrant stays in its own corner.
		assertQuadrants(crop(activity -> {}), RED, BLUE, YELLOW, GREEN);
		// Rotate is a clockwise quarter turn: the bottom-left green moves to top-left and red
		// moves to top-right.
		assertQuadrants(crop(activity -> activity.onClickBtnRotate(null)), GREEN, RED, BLUE, YELLOW);
		// The horizontal mirror swaps left and right, so blue comes first.
		assertQuadrants(crop(activity -> activity.onClickBtnMirrorH(null)), BLUE, RED, GREEN, YELLOW);
		// The vertical mirror swaps top and bottom, so green comes first and red ends bottom-left.
		assertQuadrants(crop(activity -> activity.onClickBtnMirrorV(null)), GREEN, YELLOW, BLUE, RED);
		// no folder for the output: the crop fails and is not answered as done
		File output = new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing/out.jpg");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(apply(output, activity -> {})).getResultCode());
	}

	@Test
	public void missingExtrasAreLoggedWithoutACrash() {
		// Started with no extras: the screen must stay open and log "empty intent params" under
		// its own tag.
		RotateAndCropActivity activity = Robolectric.buildActivity(RotateAndCropActivity.class).setup().windowFocusChanged(true).get();
		idle();
		assertFalse(activity.isFinishing());
		assertTrue(ShadowLog.getLogsForTag("RotateAndCropActivity").stream()
				.anyMatch(log -> log.msg.equals("empty intent params")));
	}
}
