/*
 * Keeps a process-wide queue of ads. keep runs off the main thread after a fetch: for each ad it
 * loads the images, marks the key in SdkCore's package filter as fetched, and appends the ad.
 * takeAd then hands the ads out first in, first out.
 */
package com.renlara.sdk.other;

import android.content.Context;

import java.util.LinkedList;
import java.util.List;

/** The ads that fetches returned beyond the first, kept for the next refreshes. */
class AdManager {
	static AdManager instance;
	private final LinkedList<AdInfo> ads = new LinkedList<AdInfo>();

	static synchronized AdManager getInstance() {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	/** Keeps the ads; off the main thread, as it loads their icons and banners. */
	void keep(List<AdInfo> fetched) {
		for (AdInfo ad : fetched) {
			ad.iconBitmap = ImageCache.getInstance().load(ad.iconUrl, true);
			ad.bannerBitmap = ImageCache.getInstance().load(ad.bannerUrl, true);
			SdkCore.getInstance().updatePackageFilter(ad.adKey, false);
			// Only the add is locked, so the slow image downloads never hold up takeAd.
			synchronized (this) {
				ads.add(ad);
			}
		}
	}

	/** The next kept ad, or null when none is left. */
	synchronized AdInfo takeAd(Context context) {
		return ads.poll();
	}
}
