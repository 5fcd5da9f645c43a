/*
 * Holds one event for the ad server and turns it into a JSON body, with params kept in the order
 * they were put.
 */
package com.renlara.sdk.other;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/** One event for the ad server: its code, the ad that it is about (0 for none) and its params. */
class AdEvent {
	final int code;
	final int adId;
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	AdEvent(int code) {
		this(code, 0);
	}

	AdEvent(int code, int adId) {
		this.code = code;
		this.adId = adId;
	}

	void putParam(String name, Object value) {
		params.put(name, value);
	}

	/**
	 * The channel is supplied at send time and is not stored; the params become a nested object,
	 * which is empty when none were put.
	 */
	String toJson(int channel) {
		Map<String, Object> json = new LinkedHashMap<String, Object>();
		json.put("code", code);
		json.put("adId", adId);
		json.put("channel", channel);
		json.put("params", new JSONObject(params));
		return new JSONObject(json).toString();
	}
}
