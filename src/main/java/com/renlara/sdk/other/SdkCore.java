/*
 * A process-wide record of every ad key seen, in first-seen order, each marked fetched or shown;
 * every fetch sends it as text.
 */
package com.renlara.sdk.other;

import java.util.LinkedHashMap;
import java.util.Map;

/** The SDK's shared state: the package filter that goes with every fetch. */
class SdkCore {
	static SdkCore instance;
	private final Map<String, Boolean> packageFilter = new LinkedHashMap<String, Boolean>();

	static synchronized SdkCore getInstance() {
		if (instance == null) {
			instance = new SdkCore();
		}
		return instance;
	}

	/** Records the ad's key as fetched (false) or shown (true). */
	synchronized void updatePackageFilter(String adKey, boolean shown) {
		// A key that is already present keeps its place and takes the new mark, so a later keep
		// turns a shown key back to :0.
		packageFilter.put(adKey, shown);
	}

	/** The filter as a fetch sends it: "key:0" for a fetched key, "key:1" for a shown one, by commas. */
	synchronized String packageFilter() {
		StringBuilder filter = new StringBuilder();
		for (Map.Entry<String, Boolean> entry : packageFilter.entrySet()) {
			// For example, a shown and then b fetched gives a:1,b:0.
			filter.append(filter.length() == 0 ? "" : ",").append(entry.getKey())
					.append(entry.getValue() ? ":1" : ":0");
		}
		return filter.toString();
	}
}
