/*
 * Converts dp to px, rounding half up: 90 dp at density 1.5 gives 135 px.
 */
package com.renlara.sdk.other;

import android.content.Context;

class DensityUtils {
	static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
