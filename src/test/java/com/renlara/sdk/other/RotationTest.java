/*
 * Checks the timing of slot 0. Ad 1 is replaced by ad 2, taken from the first fetch. Failed and
 * empty fetches retry after 15 s, and hiding the popup or turning the screen off stops its clock.
 * pass() is used where the real clock must move too.
 */
package com.renlara.sdk.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.AdServer;

/** Ads rotate when their time ends, failures retry, and pauses keep the time seen. */
public class RotationTest extends PopupTestBase {
	@Test
	public void endedAdIsReplacedByATakenAd() throws Exception {
		AdPopupView popup = start();
		waitForAd(popup, 0, 1);
		idleFor(4000);
		assertEquals(1, popup.ads.get(0).id);
		// 4000 + 1000 ms make up ad 1's whole 5 s.
		idleFor(1000);
		waitForAd(popup, 0, 2);
		// The first fetch returned the other ads too, so no second fetch was needed.
		assertEquals(1, count("GET /ads"));
		// Showing ad 1 marks its key as shown with ":1" instead of fetched.
		assertTrue(SdkCore.getInstance().packageFilter().contains("key-sky:1"));
	}

	@Test
	public void failedAndEmptyFetchesKeepTheSlotAndRetryAfter15s() throws Exception {
		AdPopupView popup = start();
		waitForAd(popup, 0, 1);
		// Takes every ad left, so the next refresh has to fetch.
		while (AdManager.getInstance().takeAd(popup.getContext()) != null) {
			// Leaves nothing to take, so that the next refresh fetches.
		}
		int port = server.port();
		// With the server down, the fetch at the end of the 5 s fails.
		server.stop();
		idleFor(5000);
		Thread.sleep(500);
		// Up to 14 s after the failure the slot keeps ad 1. The retry comes only with the next
		// second.
		idleFor(14000);
		assertEquals(1, popup.ads.get(0).id);

		// The same port is needed because the SDK's address was written with it.
		server = new AdServer(port);
		// The new server therefore answers an empty list.
		markAllFetched();
		idleFor(1000);
		waitFor(() -> count("GET /ads") == 1);
		// That answer is empty: the slot keeps its ad and the next try comes 15 s later.
		Thread.sleep(500);
		idleFor(14000);
		assertEquals(1, popup.ads.get(0).id);
		assertEquals(1, count("GET /ads"));
		idleFor(1000);
		waitFor(() -> count("GET /ads") == 2);
	}

	@Test
	public void pausesKeepTheTimeSeen() throws Exception {
		AdPopupView popup = start();
		waitForAd(popup, 0, 1);
		pass(1000);
		popup.setVisibility(View.GONE);
		idleFor(10000);
		popup.setVisibility(View.VISIBLE);
		// 4 s of ad 1's 5 s are left.
		idleFor(3500);
		assertEquals(1, popup.ads.get(0).id);
		idleFor(1000);
		waitForAd(popup, 0, 2);

		// 3 s of ad 2's 4 s are left when the screen goes off; it is unlocked 10 s later.
		pass(1000);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idleFor(10000);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idleFor(2500);
		assertEquals(2, popup.ads.get(0).id);
		idleFor(1000);
		waitForAd(popup, 0, 3);
	}

	@Test
	public void negativeDisplayTimeFallsBackTo15s() throws Exception {
		AdPopupView popup = start();
		waitForAd(popup, 0, 1);
		// After -1000 the timer is restarted, so the 15 s fallback (14000 + 1000 ms below) starts
		// counting now.
		popup.setDisplayDuration(-1000);
		popup.restartDisplayTimer();
		idleFor(14000);
		assertEquals(1, popup.ads.get(0).id);
		idleFor(1000);
		waitForAd(popup, 0, 2);
	}
}
