/*
 * Builds a two-state drawable from two asset images.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;

class StateDrawables {
	/** Shows the pressed image while pressed and the normal one otherwise. */
	static StateListDrawable create(Context context, String pressed, String normal) {
		StateListDrawable drawable = new StateListDrawable();
		// Order matters, because the first matching state wins; the empty state set matches
		// everything and must come last.
		drawable.addState(new int[] { android.R.attr.state_pressed }, DrawableLoader.load(context, pressed));
		drawable.addState(new int[0], DrawableLoader.load(context, normal));
		return drawable;
	}
}
