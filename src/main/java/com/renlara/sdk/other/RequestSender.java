/*
 * Reads the ad server's base URL from the host's manifest meta-data on every send and issues HTTP
 * requests with 10 s timeouts. fetchAd works on the shared pool: it parses the ads array into
 * AdInfo records, runs onProcess, and hands the ads to AdManager. Only then does it post success
 * to the main thread; failures and errors are posted there too.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Talks to the ad server, which the host app names in its manifest with the meta-data
 * com.renlara.sdk.AD_SERVER (e.g. http://127.0.0.1:8765).
 */
class RequestSender {
	static final String SERVER_KEY = "com.renlara.sdk.AD_SERVER";
	/**
	 * Also used by DownloadManager for package downloads.
	 */
	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static RequestSender instance;
	private final Handler handler = new Handler(Looper.getMainLooper());

	static synchronized RequestSender getInstance() {
		if (instance == null) {
			instance = new RequestSender();
		}
		return instance;
	}

	/**
	 * Asks the ad server for ads off the main thread, sending the package filter. The ads that
	 * onProcess leaves in the list are handed to AdManager.
	 */
	void fetchAd(final Context context, final Callback<AdResponse> callback) {
		EXECUTOR.execute(() -> {
			try {
				// Encoded because the filter holds colons and commas: a:0,b:1 is sent as
				// a%3A0%2Cb%3A1.
				String filter = URLEncoder.encode(SdkCore.getInstance().packageFilter(), "UTF-8");
				Response response = send(context, "/ads?filter=" + filter, null);
				if (response.status != HttpURLConnection.HTTP_OK) {
					handler.post(() -> callback.onFailure(null, response, ResultCode.SERVER_ERROR));
					return;
				}
				AdResponse ads = parse(response.body);
				// onProcess runs here, off the main thread, before AdManager keeps the list, and
				// its result reaches onSuccess unchanged.
				Object result = callback.onProcess(ads, response);
				// keep blocks until every image has loaded, so onSuccess arrives only once the
				// kept ads are ready.
				AdManager.getInstance().keep(ads.adList);
				handler.post(() -> callback.onSuccess(ads, response, result));
			} catch (Exception e) {
				handler.post(() -> callback.onError(e));
			}
		});
	}

	private static AdResponse parse(String body) throws Exception {
		AdResponse response = new AdResponse();
		// A body without an ads array throws. id and adKey are required for each ad; the other
		// fields default to 0 or to an empty string.
		JSONArray ads = new JSONObject(body).getJSONArray("ads");
		for (int i = 0; i < ads.length(); i++) {
			JSONObject json = ads.getJSONObject(i);
			AdInfo ad = new AdInfo();
			ad.id = json.getInt("id");
			ad.channel = json.optInt("channel");
			ad.type = json.optInt("type");
			ad.adKey = json.getString("adKey");
			ad.title = json.optString("title");
			ad.packageName = json.optString("packageName");
			ad.iconUrl = json.optString("iconUrl");
			ad.bannerUrl = json.optString("bannerUrl");
			ad.downloadUrl = json.optString("downloadUrl");
			// Without a display time the popup falls back to its 15 s default.
			ad.displaySeconds = json.optInt("displaySeconds", -1);
			response.adList.add(ad);
		}
		return response;
	}

	/** Sends a request to the ad server at that path: a GET, or a POST of the body when there is one. */
	static Response send(Context context, String path, String body) throws Exception {
		String server = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA).metaData.getString(SERVER_KEY);
		HttpURLConnection connection = open(server + path);
		try {
			if (body != null) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.getBytes("UTF-8"));
				}
			}
			int status = connection.getResponseCode();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			// Statuses from 400 up read the error stream, which can be null, and in that case the
			// body is empty.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in != null) {
				copy(in, answer);
			}
			return new Response(status, answer.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}

	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		return connection;
	}

	/** Copies the stream to the end and closes it. */
	static void copy(InputStream in, OutputStream out) throws IOException {
		try (InputStream input = in) {
			byte[] buffer = new byte[8192];
			// read blocks until at least one byte or the end of the stream, so the loop ends at
			// the end of the stream.
			for (int n; (n = input.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		}
	}
}
