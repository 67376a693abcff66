/*
 * Tests how packs lock filters. A locked filter still previews, but Save opens BuyDialogActivity
 * with the packs that unlock it. The chosen pack starts a store request, and only the store's
 * purchase answer unlocks the filter. The remove-ads button, pack_all, a locked filter shown first
 * and keeping owned ids across starts are covered too.
 */
package com.brilemex.hipstercamera;

import static com.brilemex.hipstercamera.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * Filter item indexes that stay locked until pack_film or pack_all is owned, as the tests
	 * below show.
	 */
	private static final int FILM = 8;
	private static final int POLAROID = 9;
	private GallerySplashActivity activity;

	@Before
	public void setUp() {
		activity = launch();
	}

	private ImageView lock(int index) {
		// Child 1 of a filter item is its lock, and a null bitmap means no lock is drawn.
		return (ImageView) filter(activity, index).getChildAt(1);
	}

	// Save on the shown filter: the buy dialog's request, or null when the photo was saved
	private ShadowActivity.IntentForResult save() {
		click(activity, R.id.btn_save);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		// Exactly one of two things happens: a buy request, or a saved path sent to the scanner.
		// The reset makes the next call start empty.
		assertEquals(request == null, !ShadowMediaScannerConnection.getSavedPaths().isEmpty());
		ShadowMediaScannerConnection.reset();
		return request;
	}

	// the store's answer, as only a test gives it
	private void paid(String productId) {
		Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\": \"" + productId + "\"}");
		// 1001 is the request code under which the activity takes the store's purchase answer.
		activity.onActivityResult(1001, Activity.RESULT_OK, data);
		idle();
	}

	@Test
	public void lockedFilterPreviewsAsksToBuyAndUnlocksOnlyWhenPaid() throws Exception {
		openFilterScreen(activity);
		// A free filter shows no lock, and FILM does.
		assertNull(bitmap(lock(1)));
		assertNotNull(bitmap(lock(FILM)));
		filter(activity, FILM).performClick();
		idle();

		ShadowActivity.IntentForResult buy = save();
		assertEquals(BuyDialogActivity.class.getName(), buy.intent.getComponent().getClassName());
		// The dialog offers the filter's own pack first and pack_all second.
		assertEquals(Arrays.asList("pack_film", "pack_all"), buy.intent.getStringArrayListExtra("productIds"));

		BuyDialogActivity dialog = Robolectric.buildActivity(BuyDialogActivity.class, buy.intent).setup().get();
		LinearLayout packs = (LinearLayout) dialog.findViewById(R.id.buy_packs);
		assertEquals(2, packs.getChildCount());
		// The first button finishes the dialog, and its result is passed back to home as Android
		// would pass it.
		packs.getChildAt(0).performClick();
		assertTrue(dialog.isFinishing());
		shadowOf(activity).receiveResult(buy.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		idle();
		// The store is asked, but nothing is owned yet and the lock stays.
		assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
		assertFalse(GallerySplashActivity.isItemPurchased(activity, "pack_film"));
		assertNotNull(bitmap(lock(FILM)));

		// the store's screen covers the app while it answers
		assertEquals("com.android.vending.billing.PURCHASE", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
		// The answer arrives while home is paused, and resuming refreshes the locks.
		homeController.pause();
		paid("pack_film");
		homeController.resume();
		idle();
		assertTrue(GallerySplashActivity.isItemPurchased(activity, "pack_film"));
		assertNull(bitmap(lock(FILM)));
		// pack_film also unlocks POLAROID, and Save now writes the photo instead of asking to buy.
		assertNull(bitmap(lock(POLAROID)));
		assertNull(save());
	}

	@Test
	public void removeAdsReachesTheStoreAndAPaidAnswerHidesTheButton() {
		View button = activity.findViewById(R.id.remove_ads_button);
		openCamera(activity);
		activity.onBackPressed();
		idle();
		// The remove-ads button is visible on home while ads have not been bought.
		assertEquals(View.VISIBLE, button.getVisibility());

		button.performClick();
		idle();
		assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
		assertFalse(GallerySplashActivity.isItemPurchased(activity, "remove_ads"));

		// After a paid answer, the button is hidden the next time home shows, here after a round
		// trip to the camera screen.
		paid("remove_ads");
		tapCamera(activity);
		activity.onBackPressed();
		idle();
		assertEquals(View.INVISIBLE, button.getVisibility());
	}

	@Test
	public void packsLockTheirFiltersUntilTheirPackOrPackAllIsOwned() throws Exception {
		openFilterScreen(activity);
		filter(activity, 1).performClick();
		idle();
		// A free filter saves, and FILM asks to buy.
		assertNull(save());
		filter(activity, FILM).performClick();
		idle();
		assertNotNull(save());

		// pack_all alone unlocks POLAROID.
		paid("pack_all");
		filter(activity, POLAROID).performClick();
		idle();
		assertNull(save());
	}

	@Test
	public void aLockedFilterShownFirstStillAsksToBuy() throws Exception {
		// Records FILM as the last used processing, so the filter screen opens on it.
		ChooseProcessingFragment.setLastUsedProcessing(activity, FILM);
		openFilterScreen(activity);
		assertNotNull(save());
	}

	@Test
	public void productIdsAreKeptAcrossStarts() {
		paid("pack_film");
		launch();
		List<String> ids = GallerySplashActivity.getProductIds(activity);
		// The purchased pack is kept after the free packs and is still there after a new launch().
		assertEquals(Arrays.asList("pack_bw", "pack_classic", "pack_faded", "pack_vibrant", "pack_film"), ids);
	}
}
