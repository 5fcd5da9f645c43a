/*
 * An ad popup view that holds three ad slots and shows them in either a landscape pager or a
 * portrait bottom bar, only one of which is visible for the current orientation; a close button is
 * added unless the view is embedded. A PopupTask fills and rotates the slot at currentIndex. The
 * view times each ad on screen with displayStartMillis and elapsedMillis, pausing and resuming
 * when its own or its window's visibility changes, when the screen turns off, or when the user
 * unlocks. On detach it reports a display-end duration for each filled slot and how long the popup
 * was attached. The constructor's order is needed: views must exist before updateBarVisibility,
 * and the three null slots must exist before the first task starts.
 */
package com.renlara.sdk.other;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.renlara.sdk.a.AnimationFactory;

import java.util.ArrayList;

public class AdPopupView extends RelativeLayout implements View.OnClickListener {
	private ImageView closeButton;
	private BroadcastReceiver screenReceiver;

	/**
	 * When true, the pager is sized from the screen width, no close button or content margins are
	 * added, and the close broadcast does not finish the activity.
	 */
	boolean embedded;
	Activity activity;
	/**
	 * Holds three entries after construction, with null for an empty slot. Index i matches page i
	 * and dot i of the bottom bar.
	 */
	ArrayList<AdInfo> ads = new ArrayList<AdInfo>();

	private AdBarLayout bottomBar;
	private AdPagerView pager;
	/**
	 * Milliseconds the current ad stays before the refresh task runs; 15000 until an ad sets its
	 * own.
	 */
	private int displayDuration = 15000;
	/**
	 * Time of attachment, used for the screen-closed duration.
	 */
	private long attachedMillis;

	/**
	 * The current ad's display time is elapsedMillis plus now minus displayStartMillis.
	 * pauseDisplay folds the running part into elapsedMillis and restarts the clock.
	 */
	long displayStartMillis;
	int elapsedMillis;
	/**
	 * Set when a refresh is scheduled after a click, and cleared by PopupTask.onStart. While it is
	 * set, resumeDisplay waits 1000 ms instead of the rest of the display time.
	 */
	boolean displayPending;
	/**
	 * The last value from onWindowVisibilityChanged. Its default of 0 equals View.VISIBLE, so the
	 * window counts as visible until told otherwise.
	 */
	private int windowVisibility;
	int currentIndex = 0; // 当前广告索引
	PopupTask popupTask; // 启动广告（切换广告）倒计时
	RelativeLayout contentLayout;

	public AdPopupView(Activity activity, boolean embedded) {
		super(activity);
		this.activity = activity;
		this.embedded = embedded;
		this.popupTask = new PopupTask(this);
		this.initViews();
		this.updateBarVisibility();
		this.initAdList();
		this.popupTask.start(PopupTask.REFRESH, currentIndex);
	}

	/**
	 * The switcher's next view is the child not on screen. If its tag is not the wanted one, it is
	 * replaced by a fresh view of that kind, so each switcher keeps two children. Every child must
	 * carry a tag, which the three create methods below set.
	 */
	View selectTaggedView(ViewSwitcher switcher, String tag) {
		View view = switcher.getNextView();
		if (!view.getTag().toString().equals(tag)) {
			switcher.removeView(view);
			view = "tag_server_ad".equals(tag) ? this.createServerView()
					: "tag_loaded_ad".equals(tag) ? this.createLoadedView()
					: "tag_loading_ad".equals(tag) ? this.createLoadingView() : view;
			switcher.addView(view);
		}
		return view;
	}

	/**
	 * Converts both sides from dp to pixels, e.g. 80 by 80 dp for the ad icon.
	 */
	LayoutParams createDpParams(int width, int height) {
		int w = DensityUtils.dpToPx(getContext(), width);
		int h = DensityUtils.dpToPx(getContext(), height);
		return new LayoutParams(w, h);
	}

	/**
	 * Replaces any pending refresh with one for the current slot. Unlike scheduleRefreshIfVisible,
	 * it schedules even while hidden.
	 */
	private void scheduleRefresh(int delay) {
		this.displayPending = true;
		this.popupTask.cancel(PopupTask.REFRESH);
		this.popupTask.schedule(delay, PopupTask.REFRESH, currentIndex);
	}

	/**
	 * Starts the download, then refreshes the current slot after 1000 ms, which lets PopupTask end
	 * this ad and fill the slot again.
	 */
	private void openAd(AdInfo ad) {
		DownloadManager.getInstance().startDownload(getContext(), ad);
		scheduleRefresh(1000);
	}

	/**
	 * An ad counts as downloaded when InstallAdManager has an entry for its package name.
	 */
	boolean isDownloaded(AdInfo ad) {
		return InstallAdManager.getInstance().findByPackage(ad.packageName) != null;
	}

	/**
	 * The pending refresh is always cancelled, but a new one is scheduled only when both the
	 * window and this view are visible; otherwise the timer waits for resumeDisplay.
	 */
	private void scheduleRefreshIfVisible(int delay) {
		this.popupTask.cancel(PopupTask.REFRESH);
		if (windowVisibility == View.VISIBLE
				&& getVisibility() == View.VISIBLE) {
			this.popupTask.schedule(delay, PopupTask.REFRESH, currentIndex);
		}
	}

	/**
	 * Reports the display start if the slot is filled, restarts the timing from zero, and binds
	 * the slot in both the pager and the bar. The bar ignores the call while hidden.
	 */
	final void onAdShown(int adIndex) {
		AdInfo ad = ads.get(adIndex);
		if (ad != null) {
			AdEvent event = new AdEvent(AdEventType.AD_DISPLAY_START.code,
					ad.id);
			EventTracker.track(getContext(), event, ad.channel);
		}
		this.displayStartMillis = System.currentTimeMillis();
		this.elapsedMillis = 0;
		pager.bindAd(adIndex);
		bottomBar.bindAd(adIndex);
	}

	private void registerScreenReceiver() {
		try {
			screenReceiver = new CloseReceiver(this);
			IntentFilter filter = new IntentFilter("com.renlara.popup.action.close");
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			getContext().registerReceiver(screenReceiver, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A negative value, for example -5000, becomes 15000; zero is kept as is.
	 */
	final void setDisplayDuration(int millis) {
		this.displayDuration = millis < 0 ? 15000 : millis;
	}

	private void unregisterScreenReceiver() {
		try {
			if (screenReceiver != null) {
				getContext().unregisterReceiver(screenReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Landscape shows the pager and hides the bar, and portrait does the reverse, so the two never
	 * show together.
	 */
	private void updateBarVisibility() {
		if (DeviceUtils.isLandscape(getContext())) {
			bottomBar.setVisibility(View.GONE);
			pager.setVisibility(View.VISIBLE);
		} else {
			pager.setVisibility(View.GONE);
			bottomBar.setVisibility(View.VISIBLE);
		}
	}

	private void playEntryAnimation() {
		startAnimation(AnimationFactory.entryAnimation());
	}

	/**
	 * Starts a full displayDuration, not the remaining time that resumeDisplay uses.
	 */
	final void restartDisplayTimer() {
		scheduleRefreshIfVisible(displayDuration);
	}

	private void initViews() {
		contentLayout = new RelativeLayout(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		contentLayout.setGravity(Gravity.CENTER);
		contentLayout.setLayoutParams(params);
		addView(contentLayout);

		pager = new AdPagerView(this, getContext());
		// In embedded mode the pager is a square 310/320 of the screen width. For example, 1080 px
		// gives 1046 px per side after integer division.
		if (embedded) {
			int width = DeviceUtils.screenWidth(getContext());
			pager.setLayoutParams(new LayoutParams(width * 310 / 320,
					width * 310 / 320));
		}

		contentLayout.addView(pager);
		// The bar reads currentIndex while this constructor runs, when it is still 0.
		bottomBar = new AdBarLayout(this, getContext());

		contentLayout.addView(bottomBar);

		// The close button is added last, so it is drawn above the pager and the bar.
		if (!embedded) {
			closeButton = createCloseButton();
			contentLayout.addView(closeButton);
		}
	}

	/** 三个广告位，初始为空 */
	private void initAdList() {
		// Three nulls match the three switchers and dots, and every ads.get(index) relies on this
		// size.
		ads.add(null);
		ads.add(null);
		ads.add(null);
	}

	/** 创建关闭按钮 */
	private ImageView createCloseButton() {
		ImageView closeButton = new ImageView(getContext());
		closeButton.setId(R.id.closeButton);
		closeButton.setScaleType(ScaleType.FIT_XY);
		closeButton.setImageDrawable(StateDrawables.create(getContext(),
				"renlara_close_pressed.png", "renlara_close_normal.png"));

		// A 24 dp button, inset 10 dp from the top-right corner.
		int size = DensityUtils.dpToPx(getContext(), 24f);
		int margin = DensityUtils.dpToPx(getContext(), 10f);
		LayoutParams params = new LayoutParams(size, size);
		params.addRule(ALIGN_PARENT_RIGHT);
		params.addRule(ALIGN_PARENT_TOP);
		params.rightMargin = margin;
		params.topMargin = margin;
		closeButton.setLayoutParams(params);
		closeButton.setOnClickListener(this);
		return closeButton;
	}

	/**
	 * Full-size params for the pager and bar. Outside embedded mode, a 10 dp margin on each side
	 * leaves room around them.
	 */
	final LayoutParams createContentParams() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		if (!embedded) {
			int margin = DensityUtils.dpToPx(getContext(), 10f);
			params.leftMargin = margin;
			params.rightMargin = margin;
			params.topMargin = margin;
			params.bottomMargin = margin;
		}
		return params;
	}

	/**
	 * The loading view is added first, so it is the child shown at start. The banner view waits as
	 * the next child for selectTaggedView to reuse or replace.
	 */
	final ViewSwitcher createSwitcher() {
		ViewSwitcher switcher = new ViewSwitcher(getContext());
		switcher.setInAnimation(AnimationFactory.inAnimation(getContext()));
		switcher.setOutAnimation(AnimationFactory.outAnimation(getContext()));
		switcher.addView(createLoadingView());
		switcher.addView(createServerView());
		return switcher;
	}

	private View createServerView() {
		ImageView banner = new ImageView(getContext());
		banner.setScaleType(ScaleType.FIT_XY);
		banner.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		banner.setTag("tag_server_ad");
		return banner;
	}

	/**
	 * A spinner that turns from 0 to 359 degrees every 1500 ms and repeats forever. Its tag lets
	 * selectTaggedView recognise it.
	 */
	private View createLoadingView() {
		RelativeLayout layout = new RelativeLayout(getContext());
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		// The pivot is relative to self, so the spinner turns about its own centre.
		final RotateAnimation anim = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(1500);
		anim.setRepeatCount(RotateAnimation.INFINITE);

		ImageView imageView = new ImageView(getContext());
		imageView.setId(R.id.loadingView);
		imageView.setImageDrawable(DrawableLoader.load(getContext(),
				"renlara_loading.png"));
		layout.addView(imageView);
		imageView.startAnimation(anim);
		layout.setTag("tag_loading_ad");
		return layout;
	}

	/**
	 * A panel for an app already downloaded. It has a notice image at the top left and, in the
	 * centre, an 80 dp icon with a fixed title line and a status line below it. AdBarLayout.bindAd
	 * fills R.id.adIcon and R.id.text_status.
	 */
	private View createLoadedView() {
		RelativeLayout layout = new RelativeLayout(getContext());
		layout.setBackgroundColor(Color.BLACK);
		layout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		ImageView notice = new ImageView(getContext());
		notice.setImageDrawable(DrawableLoader.load(getContext(),
				"renlara_reminding.png"));
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_TOP);
		params.addRule(ALIGN_PARENT_LEFT);
		notice.setLayoutParams(params);
		layout.addView(notice);

		RelativeLayout infoPanel = new RelativeLayout(getContext());
		LayoutParams panelParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		panelParams.addRule(CENTER_IN_PARENT);
		infoPanel.setLayoutParams(panelParams);

		ImageView icon = new ImageView(getContext());
		icon.setId(R.id.adIcon);
		LayoutParams iconParams = createDpParams(80, 80);
		iconParams.addRule(CENTER_VERTICAL);
		iconParams.rightMargin = DensityUtils.dpToPx(getContext(), 8f);
		icon.setLayoutParams(iconParams);
		infoPanel.addView(icon);

		TextView title = new TextView(getContext());
		title.setId(R.id.title);
		title.setText("你已下载");
		title.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
		title.setTextColor(Color.WHITE);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		titleParams.addRule(RIGHT_OF, R.id.adIcon);
		title.setLayoutParams(titleParams);
		infoPanel.addView(title);

		TextView status = new TextView(getContext());
		status.setId(R.id.text_status);
		status.setTextAppearance(getContext(), android.R.style.TextAppearance_Large);
		status.setTextColor(0xFFFF7400);
		LayoutParams statusParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		statusParams.addRule(RIGHT_OF, R.id.adIcon);
		statusParams.addRule(BELOW, R.id.title);
		status.setLayoutParams(statusParams);
		infoPanel.addView(status);

		layout.addView(infoPanel);
		layout.setTag("tag_loaded_ad");
		return layout;
	}

	/**
	 * Adds the time since the last start to elapsedMillis, restarts the clock at now, and cancels
	 * the refresh so the ad's time stops running.
	 */
	public void pauseDisplay() {
		this.elapsedMillis += (System.currentTimeMillis() - displayStartMillis);
		this.displayStartMillis = System.currentTimeMillis();
		this.popupTask.cancel(PopupTask.REFRESH);
	}

	/**
	 * Restarts the clock and schedules the refresh for the rest of displayDuration, but only while
	 * the view and window are visible. For example, 15000 minus 9000 elapsed gives 6000 ms, or 0
	 * if the time has run over.
	 */
	public void resumeDisplay() {
		this.displayStartMillis = System.currentTimeMillis();
		if (displayPending) {
			scheduleRefreshIfVisible(1000);
		} else {
			int leftMillis = displayDuration - elapsedMillis;
			scheduleRefreshIfVisible(leftMillis > 0 ? leftMillis : 0);
		}
	}

	/**
	 * Re-applies the orientation visibility first, so the bar's visibility check in bindAd sees
	 * the new state.
	 */
	public void refreshViews() {
		updateBarVisibility();
		bottomBar.bindAd(currentIndex);
		pager.bindAd(currentIndex);
	}

	/**
	 * Registering the receiver here pairs with its removal in onDetachedFromWindow. Screen-level
	 * events are tracked with channel 0.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		registerScreenReceiver();
		AdEvent event = new AdEvent(AdEventType.AD_SCREEN_OPEN.code);
		EventTracker.track(getContext(), event, 0);
		this.attachedMillis = System.currentTimeMillis();
		playEntryAnimation();
	}

	/**
	 * Close finishes the host activity. The install button, the pages and the other two ids open
	 * the current ad, and do nothing while its slot is empty.
	 */
	@Override
	public void onClick(View view) {
		AdInfo ad = ads.get(currentIndex);
		switch (view.getId()) {
		case R.id.closeButton:
			if (activity != null) {
				activity.finish();
			}
			break;
		case R.id.installButton:
		case R.id.serverAd:
		case R.id.downloadButton:
		case R.id.pageLayout:
			if (ad != null) {
				openAd(ad);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		refreshViews();
	}

	@Override
	protected void onDetachedFromWindow() {
		// The pending refresh and the receiver registered in onAttachedToWindow are dropped before
		// the reports below.
		popupTask.cancel(PopupTask.REFRESH);
		unregisterScreenReceiver();

		AdInfo currentAd = ads.get(currentIndex);
		if (currentAd != null) {
			// The current ad's time since the last start counts only while it is shown; a pause
			// has already added it to elapsedMillis. The other slots report the displayedMillis
			// that PageChangeListener saved when they were paged away. Negative values are
			// reported as 0.
			long duration = (windowVisibility == View.VISIBLE
					&& getVisibility() == View.VISIBLE ? System.currentTimeMillis()
					- displayStartMillis : 0) + elapsedMillis;
			// Resetting here keeps the current ad's time from being counted again.
			elapsedMillis = 0;

			AdEvent event = new AdEvent(AdEventType.AD_DISPLAY_END.code,
					currentAd.id);
			event.putParam("duration", duration < 0 ? 0 : duration);
			EventTracker.track(getContext(), event, currentAd.channel);
		}

		int size = ads.size();
		for (int i = 0; i < size; i++) {
			AdInfo ad = ads.get(i);
			if (ad != null && i != currentIndex) {
				AdEvent event = new AdEvent(AdEventType.AD_DISPLAY_END.code,
						ad.id);
				event.putParam("duration",
						ad.displayedMillis < 0 ? 0 : ad.displayedMillis);
				EventTracker.track(getContext(), event, ad.channel);
			}
		}

		// The whole attachment time, cast to int milliseconds and floored at 0.
		int surfaceMillis = (int) (System.currentTimeMillis() - attachedMillis);
		AdEvent event = new AdEvent(AdEventType.AD_SCREEN_CLOSED.code);
		event.putParam("duration", surfaceMillis < 0 ? 0 : surfaceMillis);
		EventTracker.track(getContext(), event, 0);
		super.onDetachedFromWindow();
	}

	/**
	 * Only changes to this view's own visibility pause or resume. Changes reported for an ancestor
	 * are ignored here.
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (changedView == this) {
			if (visibility == View.VISIBLE) {
				resumeDisplay();
			} else {
				pauseDisplay();
			}
		}
	}

	@Override
	public void onWindowVisibilityChanged(int visibility) {
		// Pauses only on a change away from VISIBLE, so a second hidden state in a row adds no
		// time. Every VISIBLE resumes.
		int lastVisibility = this.windowVisibility;
		this.windowVisibility = visibility;
		if (visibility == View.VISIBLE) {
			resumeDisplay();
		} else if (lastVisibility == View.VISIBLE) {
			pauseDisplay();
		}
	}
}
