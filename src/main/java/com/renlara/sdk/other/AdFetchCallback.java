/*
 * Handles the server reply for one ad slot of a popup. onProcess takes the first ad, reports it
 * fetched, updates the package filter with false and loads its icon and banner through ImageCache.
 * onSuccess puts the ad in its slot and shows it only if a banner loaded. Otherwise a 15000 ms
 * display time is set, and onSuccess, onFailure and onError all restart the popup's timer,
 * scheduling a refresh of the current slot.
 */
package com.renlara.sdk.other;

class AdFetchCallback extends Callback<AdResponse> {
	private final int index;
	final PopupTask task;

	AdFetchCallback(PopupTask task, int index) {
		this.task = task;
		this.index = index;
	}

	@Override
	public Object onProcess(AdResponse returnedObject, Response response) {
		AdInfo adInfo = null;
		if (returnedObject != null && !returnedObject.adList.isEmpty()) {
			// remove takes the ad out of the reply's own list.
			adInfo = returnedObject.adList.remove(0);
			AdEvent adEvent = new AdEvent(AdEventType.AD_FETCHED.code, adInfo.id);
			EventTracker.track(task.popup.getContext(), adEvent, adInfo.channel);
			SdkCore.getInstance().updatePackageFilter(adInfo.adKey, false);

			adInfo.iconBitmap = ImageCache.getInstance().load(adInfo.iconUrl, true);
			adInfo.bannerBitmap = ImageCache.getInstance().load(adInfo.bannerUrl, true);
			// The resource event is reported only when the banner loaded.
			if (adInfo.bannerBitmap != null) {
				AdEvent downloadEvent = new AdEvent(AdEventType.AD_RES_DOWNLOADED.code, adInfo.id);
				EventTracker.track(task.popup.getContext(), downloadEvent, adInfo.channel);
			}
		} else {
			task.popup.setDisplayDuration(15000);
		}
		return adInfo;
	}

	@Override
	public void onFailure(AdResponse returnedObject, Response response, ResultCode status) {
		task.popup.setDisplayDuration(15000);
		task.popup.restartDisplayTimer();
	}

	@Override
	public void onSuccess(AdResponse returnedObject, Response response, Object result) {
		AdInfo adInfo = (AdInfo) result;
		if (adInfo != null && adInfo.bannerBitmap != null) {
			task.popup.ads.set(index, adInfo);
			// A displaySeconds of 8 gives 8000 ms. A negative product becomes 15000 in
			// setDisplayDuration.
			task.popup.setDisplayDuration(adInfo.displaySeconds * 1000);
			task.popup.onAdShown(index);
		} else {
			task.popup.setDisplayDuration(15000);
		}
		task.popup.restartDisplayTimer();
	}

	@Override
	public void onError(Exception e) {
		task.popup.setDisplayDuration(15000);
		task.popup.restartDisplayTimer();
	}
}
