/*
 * Reads the screen's width and orientation from the context's resources, so both follow the
 * current configuration after a rotation.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.content.res.Configuration;

class DeviceUtils {
	/** The screen's width in px. */
	static int screenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
}
