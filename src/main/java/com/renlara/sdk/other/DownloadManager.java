/*
 * Keeps one downloaded APK per package name. startDownload reuses a file already recorded in
 * InstallAdManager. Otherwise it streams downloadUrl to <package>.apk in the app's files directory
 * on RequestSender's pool, records the file, and posts the installer intent to the main thread.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/** Downloads an ad's app package into the app's own storage and opens the installer on it. */
class DownloadManager {
	private static DownloadManager instance;
	private final Handler handler = new Handler(Looper.getMainLooper());

	static synchronized DownloadManager getInstance() {
		if (instance == null) {
			instance = new DownloadManager();
		}
		return instance;
	}

	/** Opens the installer on the ad's package, downloading it first unless that was done. */
	void startDownload(final Context context, final AdInfo ad) {
		InstallInfo install = InstallAdManager.getInstance().findByPackage(ad.packageName);
		if (install != null) {
			openInstaller(context, install.file);
			return;
		}
		RequestSender.EXECUTOR.execute(() -> {
			File file = new File(context.getFilesDir(), ad.packageName + ".apk");
			try {
				HttpURLConnection connection = RequestSender.open(ad.downloadUrl);
				try (OutputStream out = new FileOutputStream(file)) {
					RequestSender.copy(connection.getInputStream(), out);
				} finally {
					connection.disconnect();
				}
				// The file is recorded only after it is fully written, so a failed download never
				// becomes an install that later taps reuse.
				InstallAdManager.getInstance().add(new InstallInfo(ad.packageName, file));
				handler.post(() -> openInstaller(context, file));
			} catch (IOException e) {
				// A partial file is deleted and nothing more happens, so the next tap downloads
				// again.
				file.delete();
				Log.w("DownloadManager", "download failed: " + ad.downloadUrl, e);
			}
		});
	}

	private static void openInstaller(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets a context that is not an Activity start the installer.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
