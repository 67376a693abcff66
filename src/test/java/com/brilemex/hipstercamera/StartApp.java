/*
 * Launches the app under Robolectric from its launcher intent, as the system would. It then waits
 * for that first activity to start the next one, builds the next one too, and prints its visible
 * views that have app-defined ids. The main looper is idled by hand so that work queued on the
 * main thread runs.
 */
package com.brilemex.hipstercamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The start: `mvn -B test -Dtest=StartApp` launches the app as Android would and prints its first screen.
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		String packageName = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName);
		// The launcher activity must be on the test classpath, and asSubclass throws
		// ClassCastException if the class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start and resume and makes its window
		// visible.
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		Intent next = null;
		// This polls at most 200 times, 50 ms apart, about 10 s in all; if nothing starts, next
		// stays null and the getComponent call below throws.
		for (int i = 0; i < 200 && next == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			// Takes the next intent the splash passed to startActivity, or null if there is none
			// yet.
			next = shadowOf(splash).getNextStartedActivity();
		}
		Class<? extends Activity> home = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(home, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(launcher.getSimpleName() + " started " + home.getSimpleName() + ", which shows:");
		print(activity.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		// Skips a hidden or gone view together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// A top byte of 0x7f marks the app's own resource ids, so framework ids and NO_ID (-1) are
		// skipped before the name lookup.
		if (view.getId() > 0 && (view.getId() >>> 24) == 0x7f) {
			CharSequence description = view.getContentDescription();
			System.out.println(indent + view.getResources().getResourceEntryName(view.getId())
					+ " (" + view.getClass().getSimpleName() + ")" + (description != null ? ": " + description : ""));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// The indent never grows, so the output is a flat list.
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
