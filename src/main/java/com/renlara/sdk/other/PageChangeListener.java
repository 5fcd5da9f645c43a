/*
 * Reacts to a swipe to another slot. It saves the previous ad's time in its displayedMillis for
 * the detach report, switches currentIndex and cancels the refresh. It then starts the task to
 * fill an empty slot, or restarts timing and binds a filled one. The dot always follows, and a
 * swipe to the same slot does nothing.
 */
package com.renlara.sdk.other;

import com.renlara.sdk.a.OnViewChangeListener;

class PageChangeListener implements OnViewChangeListener {
	final AdBarLayout bottomBar;

	PageChangeListener(AdBarLayout bottomBar) {
		this.bottomBar = bottomBar;
	}

	@Override
	public void onViewChanged(int selectIndex) {
		AdPopupView popup = bottomBar.owner;
		if (popup.currentIndex != selectIndex) {
			AdInfo lastAd = popup.ads.get(popup.currentIndex);
			if (lastAd != null) {
				// A clock started at 20000 with 3000 already elapsed, left at 26000, gives 9000.
				lastAd.displayedMillis = System.currentTimeMillis()
						- popup.displayStartMillis + popup.elapsedMillis;
			}
			popup.elapsedMillis = 0;
			popup.currentIndex = selectIndex;
			AdInfo currentAd = popup.ads.get(selectIndex);
			popup.popupTask.cancel(PopupTask.REFRESH);

			if (currentAd == null) {
				popup.popupTask.start(PopupTask.REFRESH, selectIndex);
			} else {
				popup.displayStartMillis = System.currentTimeMillis();
				popup.elapsedMillis = 0;
				bottomBar.bindAd(selectIndex);
				popup.setDisplayDuration(currentAd.displaySeconds * 1000);
				popup.restartDisplayTimer();
			}
			bottomBar.selectIndicator(selectIndex);
		}
	}
}
