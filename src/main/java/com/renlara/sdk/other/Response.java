/*
 * The status code and body text of one request; the body is empty when there was none.
 */
package com.renlara.sdk.other;

/** The ad server's raw answer. */
class Response {
	final int status;
	final String body;

	Response(int status, String body) {
		this.status = status;
		this.body = body;
	}
}
