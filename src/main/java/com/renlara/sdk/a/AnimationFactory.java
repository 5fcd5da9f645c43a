/*
 * Builds the popup's animations: the platform's fades for swapping the views inside a slot, and a
 * short scale-up for the popup's entry.
 */
package com.renlara.sdk.a;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;

/** Animations of the popup: the slot switchers' change of view and the popup's appearance. */
public class AnimationFactory {
	public static Animation inAnimation(Context context) {
		return AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
	}

	public static Animation outAnimation(Context context) {
		return AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
	}

	/** Grows the popup from its centre. */
	public static Animation entryAnimation() {
		// The popup starts at 80% of full size on both axes, and the pivots at half of the view's
		// own size keep its centre still.
		ScaleAnimation animation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(300);
		return animation;
	}
}
