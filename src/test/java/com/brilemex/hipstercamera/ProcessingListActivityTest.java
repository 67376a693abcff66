/*
 * One flow across activities. Camera 1 is chosen in the pager, and Filters opens
 * ProcessingListActivity with position 1. That list has two pages with their own dots, and tapping
 * an item on page 1 starts a second GallerySplashActivity that opens straight on the camera screen
 * for camera 1. A capture there opens the filter screen at selection 11. Backing out of both the
 * second home and the list then leaves the first home able to open a camera again.
 */
package com.brilemex.hipstercamera;

import static com.brilemex.hipstercamera.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ProcessingListActivityTest {

	@Test
	public void aPickOpensTheCameraScreenForThatCameraAndProcessing() throws Exception {
		GallerySplashActivity home = launch();
		click(home, R.id.btnTakePhoto);
		ViewPager cameras = (ViewPager) home.findViewById(R.id.cameraPager);
		cameras.setCurrentItem(1);
		idle();
		Button filters = (Button) home.findViewById(R.id.btn_filters);
		assertEquals("Filters", filters.getText().toString());
		// The Filters button must be shown and sit below the pager.
		assertTrue(filters.isShown() && filters.getTop() >= cameras.getBottom());
		filters.performClick();
		// Home is paused and stopped, as it would be once the list covers it.
		homeController.pause().stop();
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(ProcessingListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, CameraListFragment.getPosition(intent));
		ProcessingListActivity list = Robolectric.buildActivity(ProcessingListActivity.class, intent).setup().get();
		idle();
		LinearLayout dots = (LinearLayout) list.findViewById(R.id.proc_paging);
		// Two pages give two dots: the first is active, and the dots sit at the top of their row.
		assertEquals(2, dots.getChildCount());
		assertEquals(0xffffffff, dotColor(dots, 0));
		assertEquals(0, dots.getChildAt(0).getTop());

		((ViewPager) list.findViewById(R.id.proc_pager)).setCurrentItem(1);
		idle();
		assertEquals(0xffffffff, dotColor(dots, 1));
		View page = list.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.proc_pager + ":1").getView();
		// The lth06 item on page 1 has its image loaded before it is tapped.
		assertNotNull(bitmap((ImageView) page.findViewById(R.id.lth06)));
		page.findViewById(R.id.lth06).performClick();

		Intent pick = shadowOf(list).getNextStartedActivity();
		assertEquals(GallerySplashActivity.class.getName(), pick.getComponent().getClassName());
		ActivityController<GallerySplashActivity> second = Robolectric.buildActivity(GallerySplashActivity.class, pick).setup();
		GallerySplashActivity activity = second.get();
		idle();
		assertNotNull(fragment(activity, "CameraPreviewFragment").getView());
		assertEquals(1, GallerySplashActivity.cameraPosition);
		capture(activity, file -> photo(file, 400, 300));
		assertNotNull(fragment(activity, ChooseProcessingFragment.FRAGMENT_TAG).getView());
		// The pick on page 1 arrives as processing selection 11.
		assertEquals(11, ChooseProcessingFragment.currentSelection);

		// back, back, back: the filter screen, the camera screen, the list; then a camera of the first camera list
		activity.onBackPressed();
		idle();
		activity.onBackPressed();
		// The second home opened straight on the camera screen, so the second Back finishes it
		// instead of showing a list.
		assertTrue(activity.isFinishing());
		second.pause().stop().destroy();
		list.onBackPressed();
		assertTrue(list.isFinishing());
		// The first home is brought back as it would be once the activities above it are gone, and
		// its camera list must still respond.
		homeController.restart().resume();
		idle();
		tapCamera(home);
		assertNotNull(fragment(home, "CameraPreviewFragment").getView());
		// Opening the camera from the first home hides its pager again.
		assertEquals(View.GONE, cameras.getVisibility());
	}
}
