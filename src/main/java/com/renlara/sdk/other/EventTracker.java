/*
 * Turns each event into JSON on the calling thread and POSTs it to /event from a single worker
 * thread. Events therefore reach the server in the order they were tracked.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Reports events to the ad server, in order and off the main thread. */
class EventTracker {
	private static final ExecutorService SENDER = Executors.newSingleThreadExecutor();

	/** Sends the event with its channel. A send that fails is dropped after a log line. */
	static void track(final Context context, AdEvent event, int channel) {
		// The body is built before queuing, so a putParam on the event afterwards does not change
		// what is sent.
		final String body = event.toJson(channel);
		SENDER.execute(() -> {
			try {
				Response response = RequestSender.send(context, "/event", body);
				if (response.status != HttpURLConnection.HTTP_OK) {
					Log.w("EventTracker", "event refused (" + response.status + "): " + body);
				}
			} catch (Exception e) {
				Log.w("EventTracker", "event dropped: " + body, e);
			}
		});
	}
}
