/*
 * A refresh task for one ad slot. onStart clears the popup's displayPending flag, and onRun turns
 * its first parameter into the slot index. onFinish ends the ad in that slot, reporting its
 * display time and updating the package filter with true. It then fills the slot with an ad from
 * AdManager or, when that gives none with a banner, asks the server through AdFetchCallback.
 */
package com.renlara.sdk.other;

class PopupTask extends AsyncTaskBase {
	static final String REFRESH = "com.renlara.popup.task";
	final AdPopupView popup;

	PopupTask(AdPopupView popup) {
		this.popup = popup;
	}

	private synchronized void requestAd(int index) {
		RequestSender.getInstance().fetchAd(popup.getContext(),
				new AdFetchCallback(this, index));
	}

	@Override
	public Object onRun(Object... params) {
		int index = 0;
		try {
			// "2" gives 2. Null, empty or unparsable parameters fall back to 0.
			index = params != null && params[0] != null ? Integer
					.parseInt(params[0].toString()) : 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return index;
	}

	@Override
	public void onStart() {
		popup.displayPending = false;
	}

	@Override
	public void onFinish(Object result, String what) {
		// result must read as a slot index from 0 to 2.
		int adIndex = Integer.parseInt(result.toString());
		AdInfo showing = popup.ads.get(adIndex);
		if (showing != null) {
			int elapsed = (int) (System.currentTimeMillis()
					- popup.displayStartMillis + popup.elapsedMillis);
			popup.elapsedMillis = 0;
			AdEvent showEvent = new AdEvent(AdEventType.AD_DISPLAY_END.code,
					showing.id);
			showEvent.putParam("duration", elapsed < 0 ? 0 : elapsed);
			EventTracker.track(popup.getContext(), showEvent, showing.channel);
			SdkCore.getInstance().updatePackageFilter(showing.adKey, true);
		}

		AdInfo newAd = AdManager.getInstance().takeAd(popup.getContext());
		if (newAd != null && newAd.bannerBitmap != null) {
			popup.ads.set(adIndex, newAd);
			// Only the current slot's timer is restarted, since a scheduled refresh always targets
			// currentIndex.
			if (adIndex == popup.currentIndex) {
				popup.setDisplayDuration(newAd.displaySeconds * 1000);
				popup.restartDisplayTimer();
			}
			popup.onAdShown(adIndex);
		} else {
			requestAd(adIndex);
		}
	}
}
