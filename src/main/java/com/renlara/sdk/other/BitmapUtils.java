/*
 * Scales the ads' images to the screen's density.
 */
package com.renlara.sdk.other;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

class BitmapUtils {
	/** The density that the ad server's icons and banners are made for. */
	static int defaultDisplayMode = DisplayMetrics.DENSITY_XHIGH;

	/** Scales the bitmap from the density that it is made for to the screen's. */
	static Bitmap scale(Bitmap bitmap, int madeForDensity) {
		// For example, a 480 dpi screen and xhdpi (320) images give 1.5, so a 200 px icon becomes
		// 300 px; the Math.max keeps each side at least 1 px.
		float factor = Resources.getSystem().getDisplayMetrics().densityDpi / (float) madeForDensity;
		if (factor == 1f) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * factor)),
				Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
	}
}
