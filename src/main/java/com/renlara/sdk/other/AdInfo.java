/*
 * A mutable record of one ad: RequestSender.parse fills in the server's fields, and AdManager.keep
 * adds the two bitmaps, which stay null when loading fails.
 */
package com.renlara.sdk.other;

import android.graphics.Bitmap;

/** One ad as the ad server describes it, with its loaded images and the time it was shown. */
class AdInfo {
	int id;
	int channel;
	int type;
	String adKey;
	String title;
	String packageName;
	String iconUrl;
	String bannerUrl;
	String downloadUrl;
	int displaySeconds;
	long displayedMillis;
	Bitmap iconBitmap;
	Bitmap bannerBitmap;
}
