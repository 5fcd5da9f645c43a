/*
 * Checks, through the example host, what the popup shows. This covers the portrait bar with three
 * slot pages and three dots, an embedded popup placed directly in a plain Activity, paging by
 * swipe, closing by button or broadcast, and the switch to the pager in landscape.
 */
package com.renlara.sdk.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the popup shows, paging, closing and rotation. */
public class PopupViewTest extends PopupTestBase {
	/**
	 * Action of the broadcast that finishes a host showing a non-embedded popup.
	 */
	static final String CLOSE = "com.renlara.popup.action.close";

	@Test
	public void showsTheFirstAdInThePortraitBar() throws Exception {
		AdPopupView popup = start();
		waitForAd(popup, 0, 1);
		assertEquals(View.VISIBLE, popup.findViewById(R.id.barView).getVisibility());
		assertEquals(3, pages(popup).getChildCount());
		// The dots row is the sibling after the pages, with one dot for each of the three slots.
		assertEquals(3, ((ViewGroup) ((ViewGroup) pages(popup).getParent()).getChildAt(1)).getChildCount());
		assertEquals(View.VISIBLE, popup.findViewById(R.id.installButton).getVisibility());
		assertNotNull(popup.findViewById(R.id.closeButton));
		// The 600 px banner, made for xhdpi, is scaled to this mdpi screen.
		ImageView banner = (ImageView) shownView(popup, 0);
		// xhdpi is twice mdpi, so the 600 px width becomes 600 / 2 = 300.
		assertEquals(300, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void embeddedPopupHasASquarePagerAndNoCloseButton() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The second argument true builds the embedded form, which the assertions below tell apart
		// by its missing close button and square pager.
		AdPopupView popup = new AdPopupView(activity, true);
		activity.setContentView(popup);
		assertNull(popup.findViewById(R.id.closeButton));
		View pager = (View) popup.findViewById(R.id.serverAd).getParent();
		// The side is 310/320 of the screen width; for example, a 320 px screen gives 310.
		int side = activity.getResources().getDisplayMetrics().widthPixels * 310 / 320;
		assertEquals(side, pager.getLayoutParams().width);
		assertEquals(side, pager.getLayoutParams().height);
		// An embedded popup ignores the close broadcast.
		activity.sendBroadcast(new Intent(CLOSE));
		// Running the looper delivers the broadcast before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void swipingPagesThroughTheSlots() throws Exception {
		AdPopupView popup = start();
		waitForAd(popup, 0, 1);
		// A negative share moves left, to the next slot, and the selected dot follows.
		swipe(popup, -0.8f);
		assertEquals(1, popup.currentIndex);
		assertEquals(1, selectedDot(popup));
		// The empty slot is filled at once.
		waitFor(() -> popup.ads.get(1) != null);
		swipe(popup, 0.8f);
		assertEquals(0, popup.currentIndex);
		assertEquals(0, selectedDot(popup));
		// Back on a filled slot, its own 5 s start again.
		idleFor(4000);
		assertEquals(1, popup.ads.get(0).id);
		idleFor(1000);
		waitFor(() -> popup.ads.get(0).id != 1);
	}

	@Test
	public void closeButtonAndBroadcastFinishTheHost() throws Exception {
		// The first host is closed by the button.
		start().findViewById(R.id.closeButton).performClick();
		assertTrue(controller.get().isFinishing());
		// This start() builds a new host and replaces controller, so the broadcast check below
		// concerns that new one.
		start();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(CLOSE));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void rotationShowsThePagerWithTheCurrentAd() throws Exception {
		AdPopupView popup = start();
		waitForAd(popup, 0, 1);
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(View.GONE, popup.findViewById(R.id.barView).getVisibility());
		ViewSwitcher pager = popup.findViewById(R.id.serverAd);
		assertEquals(View.VISIBLE, ((View) pager.getParent()).getVisibility());
		// The tag tells the pager's server-ad view apart from its other child.
		assertEquals("tag_server_ad", pager.getCurrentView().getTag());
		assertNotNull(((ImageView) pager.getCurrentView()).getDrawable());
	}

	/**
	 * Returns the index of the first dot whose pixel at (6, 6) has the selected colour 0xFFFF7400,
	 * or -1 if no dot has it.
	 */
	static int selectedDot(AdPopupView popup) {
		ViewGroup dots = (ViewGroup) ((ViewGroup) pages(popup).getParent()).getChildAt(1);
		for (int i = 0; i < dots.getChildCount(); i++) {
			ImageView dot = (ImageView) dots.getChildAt(i);
			if (((BitmapDrawable) dot.getDrawable()).getBitmap().getPixel(6, 6) == 0xFFFF7400) {
				return i;
			}
		}
		return -1;
	}
}
