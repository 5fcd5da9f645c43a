/*
 * Runs ExampleActivity in a Robolectric test for a set span of wall-clock time. Meanwhile it
 * advances the paused main looper in step with real time, so the popup's posted work and network
 * answers get handled. At the end it draws the decor view into a PNG.
 */
package com.renlara.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Runs ExampleActivity under Robolectric for -Dseconds=N (30 by default) against the ad server
 * that the manifest names, then saves the screen to target/popup.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleStart {
	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// Robolectric's main looper is paused: here its clock is kept up with the real one.
		long started = System.currentTimeMillis();
		long clockStarted = SystemClock.uptimeMillis();
		// The limit is read on every pass from the system property seconds, or 30 when it is
		// unset; the 1000L keeps the product in long.
		while (System.currentTimeMillis() - started < Integer.getInteger("seconds", 30) * 1000L) {
			Thread.sleep(50);
			// This is how far the looper's clock lags real time: with 1000 ms of real time gone
			// and the looper clock moved 950 ms, it gives 50 ms to idle.
			long behind = clockStarted + System.currentTimeMillis() - started - SystemClock.uptimeMillis();
			// idleFor moves the looper clock on and runs whatever falls due, so the popup's timers
			// fire close to real time; the clamp at zero skips a pass while the clock is ahead.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, behind)));
		}
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the picture covers the whole window
		// as it stands when the run ends.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/popup.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to target/popup.png");
	}
}
