/*
 * Tests the events over a popup's life: open, fetch, image load and display start for the first
 * ad, display ends timed to within 300 ms, and a close time that covers the whole run.
 */
package com.renlara.sdk.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

/** The events reach the ad server, with the time that each ad was shown. */
public class EventTest extends PopupTestBase {
	@Test
	public void reportsWhatWasShownAndForHowLong() throws Exception {
		long started = System.currentTimeMillis();
		AdPopupView popup = start();
		waitForAd(popup, 0, 1);
		waitFor(() -> event(5, 0, "") && event(1, 1, "") && event(2, 1, "") && event(3, 1, ""));
		pass(5000);
		waitForAd(popup, 0, 2);
		waitFor(() -> duration(4, 1) >= 0);
		// Ad 1 stays on screen 5 s before the refill replaces it, so its display end reports about
		// 5000 ms.
		assertEquals(5000, duration(4, 1), 300);

		pass(1000);
		swipe(popup, -0.8f);
		waitForAd(popup, 1, 3);
		pass(2000);
		// The user leaves the app: the 3 s until the Activity is destroyed are not shown time.
		popup.dispatchWindowVisibilityChanged(View.GONE);
		pass(3000);
		controller.pause().stop().destroy();
		waitFor(() -> duration(6, 0) >= 0);
		// On close: the ad on screen, the one paged away, then the popup's own time.
		assertEquals(2000, duration(4, 3), 300);
		assertEquals(1000, duration(4, 2), 300);
		// At least the 11 s the test passed in steps (5 + 1 + 2 + 3), and at most the real time
		// since the start.
		assertTrue(duration(6, 0) >= 11000 && duration(6, 0) <= System.currentTimeMillis() - started);
	}
}
