/*
 * Base class for the Robolectric popup tests. Before each test it clears the SDK's static
 * instances and starts an AdServer on a free port. It then writes that server's address into the
 * app's manifest metadata, so the SDK's requests go there. startServer therefore runs before any
 * test calls start(), which builds ExampleActivity and hands back its popup. The other helpers
 * move the main looper's clock, the real clock or both. They read the server's request log to
 * count requests and find events, and they walk the bar's view tree to read slots and send swipes.
 */
package com.renlara.sdk.other;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.renlara.example.ExampleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.AdServer;

/** The popup as the example host shows it, against the stand-in ad server on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class PopupTestBase {
	/**
	 * Some tests replace this with a new AdServer on the same port, and stopServer then stops
	 * whichever one is current.
	 */
	AdServer server;
	/**
	 * Set by start(). A second call replaces it, so later checks see only the newest activity.
	 */
	ActivityController<ExampleActivity> controller;

	@Before
	public void startServer() throws Exception {
		// Clears the instances that an earlier test in the same process may have left, so no state
		// carries over between tests.
		SdkCore.instance = null;
		AdManager.instance = null;
		InstallAdManager.instance = null;
		// Port 0 lets the system pick a free port; port() reads back the one actually bound.
		server = new AdServer(0);
		Context context = RuntimeEnvironment.getApplication();
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.applicationInfo.metaData.putString(RequestSender.SERVER_KEY, "http://127.0.0.1:" + server.port());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * The cast holds only while the popup is the first child of the content view.
	 */
	AdPopupView start() {
		controller = Robolectric.buildActivity(ExampleActivity.class).setup();
		return (AdPopupView) ((ViewGroup) controller.get().findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * Runs the main looper until the condition holds. Its clock moves only while animations run
	 * (by up to a second): the tests leave that much room around the times that they check.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before waiting, so a true one costs nothing. At most 500 rounds
		// of 10 ms give about 5 s of real time for the server's thread, and each round runs the
		// looper tasks now due.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Moves only the looper's clock and runs what falls due; no real time passes.
	 */
	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets the time pass on both clocks: the popup measures the time shown on the real one. */
	static void pass(long millis) throws InterruptedException {
		// The real clock moves first, so the looper tasks run at that time already see the elapsed
		// time.
		Thread.sleep(millis);
		idleFor(millis);
	}

	/** Marks every ad of the stand-in as fetched, so that it answers no ad. */
	static void markAllFetched() {
		// These keys have to match the ads in stubs/ads.txt; an ad added there with another key
		// would still be answered.
		for (String key : new String[] { "key-sky", "key-leaf", "key-sun", "key-rose", "key-ink" }) {
			SdkCore.getInstance().updatePackageFilter(key, false);
		}
	}

	/** Waits for the ad with that id in the slot. */
	static void waitForAd(AdPopupView popup, int slot, int id) throws InterruptedException {
		// The null check is needed because the slot stays empty until the first fetch is answered.
		waitFor(() -> popup.ads.get(slot) != null && popup.ads.get(slot).id == id);
	}

	int count(String requestStart) {
		// A log line begins with the method and URI, so "GET /ads" also counts "GET
		// /ads?filter=...".
		return (int) server.log.stream().filter(line -> line.startsWith(requestStart)).count();
	}

	/** Whether the stand-in got an event with that code and ad id, and with that text in it. */
	boolean event(int code, int adId, String text) {
		// The comma after the id keeps adId 1 from matching 12. The body must list "code" directly
		// before "adId".
		return server.log.stream().anyMatch(line -> line.contains("\"code\":" + code + ",\"adId\":" + adId + ",")
				&& line.contains(text));
	}

	/** The duration that the event of that code and ad reported, or -1 before it came. */
	long duration(int code, int adId) {
		// Returns the first matching line in request order. The number is the first "duration"
		// found in that line.
		for (String line : server.log) {
			Matcher matcher = Pattern.compile("\"duration\":(\\d+)").matcher(line);
			if (line.contains("\"code\":" + code + ",\"adId\":" + adId + ",") && matcher.find()) {
				return Long.parseLong(matcher.group(1));
			}
		}
		return -1;
	}

	static ViewGroup pages(AdPopupView popup) {
		// The path is barView, then its first child, then that child's first child. The dots sit
		// beside the pages as the second child of their parent.
		return (ViewGroup) ((ViewGroup) ((ViewGroup) popup.findViewById(R.id.barView)).getChildAt(0)).getChildAt(0);
	}

	static View shownView(AdPopupView popup, int slot) {
		return ((ViewSwitcher) pages(popup).getChildAt(slot)).getCurrentView();
	}

	/** Swipes across the bar's pages, by the given share of their width. */
	static void swipe(AdPopupView popup, float share) {
		// Starts at the centre of the pages, then makes four moves 50 ms apart and lifts at 250
		// ms. With a width of 300 and a share of -0.8, x goes 150, 90, 30, -30, -90, so the swipe
		// covers 240 px to the left.
		View pages = pages(popup);
		long time = SystemClock.uptimeMillis();
		float x = pages.getWidth() / 2f;
		float y = pages.getHeight() / 2f;
		pages.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			x += share * pages.getWidth() / 4;
			pages.dispatchTouchEvent(MotionEvent.obtain(time, time + 50 * i, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		pages.dispatchTouchEvent(MotionEvent.obtain(time, time + 250, MotionEvent.ACTION_UP, x, y, 0));
	}
}
