/*
 * Shows the ad popup as the whole content of a plain Activity, so that a run can watch it against
 * a live ad server.
 */
package com.renlara.example;

import android.app.Activity;
import android.os.Bundle;

import com.renlara.sdk.other.AdPopupView;

/**
 * The host app's part: puts the popup on screen. Its manifest entry says that it handles
 * orientation and screen-size changes itself, so the popup sees a rotation.
 */
public class ExampleActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The popup is the one and only view of the window.
		setContentView(new AdPopupView(this, false));
	}
}
