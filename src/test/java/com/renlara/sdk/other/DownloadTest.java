/*
 * Tests the tap-to-install path against the test server. A tap on a fresh ad downloads its package
 * and opens the installer, and a tap on an empty slot does nothing. A package already recorded in
 * InstallAdManager shows as the installed panel and opens without any download.
 */
package com.renlara.sdk.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** A tap downloads the ad's package and opens the installer on it. */
public class DownloadTest extends PopupTestBase {
	@Test
	public void tapDownloadsThePackageAndOpensTheInstaller() throws Exception {
		AdPopupView popup = start();
		waitForAd(popup, 0, 1);
		popup.findViewById(R.id.installButton).performClick();
		waitFor(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
		Intent installer = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// The file the intent points at must hold the bytes that the test server served for the
		// package.
		assertEquals("stand-in package com.example.sky.apk",
				new String(Files.readAllBytes(new File(installer.getData().getPath()).toPath())));
		// The installer hides the window for 3 s. The slot is refilled 1 s after the return, and the
		// hidden time is not reported as shown.
		popup.dispatchWindowVisibilityChanged(View.GONE);
		pass(3000);
		popup.dispatchWindowVisibilityChanged(View.VISIBLE);
		idleFor(800);
		// 800 ms after the window shows again, slot 0 still holds the first ad; the next 200 ms
		// reach the 1 s refill.
		assertEquals(1, popup.ads.get(0).id);
		idleFor(200);
		waitForAd(popup, 0, 2);
		waitFor(() -> duration(4, 1) >= 0);
		// Ad 1's display end must leave out the 3 s during which the window was hidden.
		assertTrue(duration(4, 1) < 2000);
	}

	@Test
	public void tapOnAnEmptySlotDoesNothing() throws Exception {
		markAllFetched();
		AdPopupView popup = start();
		waitFor(() -> count("GET /ads") == 1);
		popup.findViewById(R.id.pageLayout).performClick();
		// Real time for any background work the click started, before the looper is idled and the
		// state is checked.
		Thread.sleep(300);
		idleFor(0);
		assertNull(popup.ads.get(0));
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
		assertEquals(0, count("GET /apk"));
	}

	@Test
	public void downloadedPackageShowsThePanelAndOpensTheInstallerOnIt() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sky.apk");
		// Recorded before start, so the very first bind already finds the package downloaded.
		InstallAdManager.getInstance().add(new InstallInfo("com.example.sky", file));
		AdPopupView popup = start();
		waitForAd(popup, 0, 1);
		View panel = shownView(popup, 0);
		assertEquals("tag_loaded_ad", panel.getTag());
		assertEquals("Sky Runner", ((TextView) panel.findViewById(R.id.text_status)).getText().toString());
		popup.findViewById(R.id.pageLayout).performClick();
		assertEquals(Uri.fromFile(file), shadowOf(controller.get()).getNextStartedActivity().getData());
		assertEquals(0, count("GET /apk"));
	}
}
