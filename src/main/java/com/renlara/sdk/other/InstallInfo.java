/*
 * An immutable pair of a package name and the APK file downloaded for it.
 */
package com.renlara.sdk.other;

import java.io.File;

/** An app package that an ad's download left in the app's storage. */
class InstallInfo {
	final String packageName;
	final File file;

	InstallInfo(String packageName, File file) {
		this.packageName = packageName;
		this.file = file;
	}
}
