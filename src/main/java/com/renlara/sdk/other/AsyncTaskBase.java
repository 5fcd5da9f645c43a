/*
 * Wraps a background task in main-thread start and finish hooks. The name what travels to onFinish
 * and is also the token that cancels pending schedules.
 */
package com.renlara.sdk.other;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A task that runs under a name: onStart on the main thread, then onRun off it, then onFinish on
 * the main thread. Scheduled runs wait on the main thread and can be dropped by name until they
 * start.
 */
abstract class AsyncTaskBase {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public abstract void onStart();

	public abstract Object onRun(Object... params);

	public abstract void onFinish(Object result, String what);

	/** Runs the task now; called on the main thread. */
	void start(final String what, final Object... params) {
		onStart();
		// Runs on a shared cached pool, so several tasks can run at once; the result is posted
		// back to the main looper.
		EXECUTOR.execute(() -> {
			Object result = onRun(params);
			handler.post(() -> onFinish(result, what));
		});
	}

	void schedule(int delayMillis, final String what, final Object... params) {
		// The name is the handler token, so cancel removes exactly the runs scheduled under it;
		// once start has begun, nothing stops it.
		handler.postAtTime(() -> start(what, params), what, SystemClock.uptimeMillis() + delayMillis);
	}

	/** Drops the scheduled runs of these names. */
	void cancel(String... whats) {
		for (String what : whats) {
			handler.removeCallbacksAndMessages(what);
		}
	}
}
