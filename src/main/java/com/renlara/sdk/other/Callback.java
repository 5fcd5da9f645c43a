/*
 * Implemented by each caller. RequestSender.fetchAd calls onProcess and then onSuccess, or
 * onFailure on a status other than OK, or onError on an exception.
 */
package com.renlara.sdk.other;

/**
 * The steps of a request's answer: onProcess runs off the main thread, the others on it.
 */
abstract class Callback<T> {
	public abstract Object onProcess(T returnedObject, Response response);

	public abstract void onSuccess(T returnedObject, Response response, Object result);

	public abstract void onFailure(T returnedObject, Response response, ResultCode status);

	public abstract void onError(Exception e);
}
