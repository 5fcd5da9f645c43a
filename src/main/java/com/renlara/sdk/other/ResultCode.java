package com.renlara.sdk.other;

/** Why a fetch failed. */
enum ResultCode {
	/** The ad server answered with a status other than OK. */
	SERVER_ERROR
}
