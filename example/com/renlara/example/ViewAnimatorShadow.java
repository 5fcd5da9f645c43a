package com.renlara.example;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets ViewAnimator run its own code under Robolectric. Robolectric's own shadow keeps the shown
 * child apart from the real field, so ViewSwitcher.getNextView, which reads that field, would
 * give the shown view instead of the next one.
 */
@Implements(ViewAnimator.class)
public class ViewAnimatorShadow extends ShadowViewGroup {
}
