/*
 * A process-wide map from package name to its downloaded file. DownloadManager fills it and reads
 * it before each download; a second add for the same package replaces the first.
 */
package com.renlara.sdk.other;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** The app packages that ads downloaded so far, by package name. */
class InstallAdManager {
	static InstallAdManager instance;
	/**
	 * Synchronized, since the download thread adds to it while the main thread looks things up.
	 */
	private final Map<String, InstallInfo> installs = Collections
			.synchronizedMap(new HashMap<String, InstallInfo>());

	static synchronized InstallAdManager getInstance() {
		if (instance == null) {
			instance = new InstallAdManager();
		}
		return instance;
	}

	/** The package's download, or null when it was not downloaded. */
	InstallInfo findByPackage(String packageName) {
		return installs.get(packageName);
	}

	void add(InstallInfo install) {
		installs.put(install.packageName, install);
	}
}
