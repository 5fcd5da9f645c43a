/*
 * The codes run 1 to 6 and are fixed per constant, not taken from ordinal(), so reordering the
 * constants keeps the numbers.
 */
package com.renlara.sdk.other;

/** The events that the popup reports, each with the code that the ad server knows it by. */
enum AdEventType {
	AD_FETCHED(1), AD_RES_DOWNLOADED(2), AD_DISPLAY_START(3), AD_DISPLAY_END(4), AD_SCREEN_OPEN(5),
	AD_SCREEN_CLOSED(6);

	final int code;

	AdEventType(int code) {
		this.code = code;
	}
}
