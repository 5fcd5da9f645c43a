/*
 * Builds the portrait ad bar. It holds a paged view of three view switchers, one per ad slot of
 * the owning popup, with a row of three indicator dots over its bottom edge and an install button
 * at the bottom right. bindAd fills a slot's switcher from owner.ads with either a downloaded-app
 * panel or the banner, swaps the button images to match, flips the switcher, and moves the page
 * and dot when needed. Page swipes reach PageChangeListener, which updates the owner's
 * currentIndex and calls back into bindAd and selectIndicator. Child i of the paged view and child
 * i of the dot row both stand for owner.ads index i.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.renlara.sdk.a.OnViewChangeListener;
import com.renlara.sdk.a.PagedLayout;

class AdBarLayout extends RelativeLayout {
	final AdPopupView owner;
	private PagedLayout pagedView;
	private LinearLayout indicatorBar;
	/**
	 * The dot now drawn with the selected image. selectIndicator resets it to the normal image
	 * before marking the next one, so one dot at a time is highlighted.
	 */
	private ImageView selectedIndicator;
	/**
	 * Field initializers run before the constructor body, so this listener exists when initLayout
	 * registers it on the paged view.
	 */
	private OnViewChangeListener pageChangeListener = new PageChangeListener(
			this);
	ImageView installButton;

	AdBarLayout(AdPopupView owner, Context context) {
		super(context);
		this.owner = owner;
		initLayout();
	}

	/**
	 * Order matters here. createPagerLayout must run before the dot lookup below, because it
	 * creates indicatorBar. The selected dot comes from owner.currentIndex, which is still 0 while
	 * the owner's constructor runs.
	 */
	private void initLayout() {
		setId(R.id.barView);
		setLayoutParams(owner.createContentParams());
		setBackgroundDrawable(DrawableLoader.load(getContext(),
				"renlara_main_bg_horizontal.png"));
		// 5 dp of padding on every side, converted to pixels for the screen density.
		int padding = DensityUtils.dpToPx(getContext(), 5f);
		setPadding(padding, padding, padding, padding);
		addView(createPagerLayout());

		installButton = createInstallButton();
		addView(installButton);
		selectedIndicator = (ImageView) indicatorBar
				.getChildAt(owner.currentIndex);
		selectedIndicator.setImageDrawable(DrawableLoader.load(getContext(),
				"renlara_indicator_selected.png"));
	}

	/**
	 * Clears the padding of the owner's shared content layout. The button is shown only for an ad
	 * whose type is 2; any other type hides it with GONE, so it takes no space.
	 */
	private void updateInstallButton(AdInfo ad) {
		owner.contentLayout.setPadding(0, 0, 0, 0);
		if (2 == ad.type) {
			installButton.setVisibility(View.VISIBLE);
		} else {
			installButton.setVisibility(View.GONE);
		}
	}

	/** 创建下载按钮 */
	private ImageView createInstallButton() {
		ImageView imageView = new ImageView(getContext());
		imageView.setId(R.id.installButton);
		imageView.setScaleType(ScaleType.FIT_XY);
		// 130 by 130 dp, converted by the owner's createDpParams and pinned to the bottom-right
		// corner.
		LayoutParams params = owner.createDpParams(130, 130);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(ALIGN_PARENT_RIGHT);
		imageView.setLayoutParams(params);
		imageView.setImageDrawable(StateDrawables.create(getContext(),
				"renlara_horizontal_download_pressed.png",
				"renlara_horizontal_download_normal.png"));
		// The owner's onClick matches R.id.installButton and opens the ad in the current slot, if
		// that slot is filled.
		imageView.setOnClickListener(owner);
		return imageView;
	}

	/**
	 * An index with no dot, such as 3 with three dots, makes getChildAt return null and leaves the
	 * highlight where it was.
	 */
	final void selectIndicator(int selectIndex) {
		View indicator = indicatorBar.getChildAt(selectIndex);
		if (indicator != null) {
			selectedIndicator.setImageDrawable(DrawableLoader.load(
					getContext(), "renlara_indicator_normal.png"));
			selectedIndicator = (ImageView) indicator;
			selectedIndicator.setImageDrawable(DrawableLoader.load(
					getContext(), "renlara_indicator_selected.png"));
		}
	}

	/**
	 * The owner's switcher starts with a loading view showing and a banner view waiting. The id
	 * R.id.pageLayout makes a tap on any page open the current ad through the owner's onClick.
	 */
	private ViewSwitcher createSwitcher() {
		ViewSwitcher switcher = owner.createSwitcher();
		switcher.setId(R.id.pageLayout);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		params.addRule(CENTER_IN_PARENT);
		switcher.setLayoutParams(params);
		switcher.setOnClickListener(owner);
		return switcher;
	}

	/** 创建分页容器 */
	private PagedLayout createPagedView() {
		PagedLayout pagedView = new PagedLayout(getContext());
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pagedView.setLayoutParams(params);
		return pagedView;
	}

	/**
	 * Three switchers are added, matching the three entries owner.ads holds. The dot row is added
	 * after the paged view, so it is drawn over its bottom edge.
	 */
	private RelativeLayout createPagerLayout() {
		RelativeLayout pagerBar = new RelativeLayout(owner.activity);
		pagerBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		pagedView = createPagedView();
		pagedView.addView(createSwitcher());
		pagedView.addView(createSwitcher());
		pagedView.addView(createSwitcher());
		pagedView.setOnViewChangeListener(pageChangeListener);
		pagerBar.addView(pagedView);
		pagerBar.addView(createIndicatorBar());
		return pagerBar;
	}

	/** 创建底部默认圆点容器 */
	private View createIndicatorBar() {
		indicatorBar = new LinearLayout(owner.activity);
		// A 12 dp strip across the full width, pinned to the bottom, with its dots centred.
		int height = DensityUtils.dpToPx(getContext(), 12f);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		params.addRule(ALIGN_PARENT_BOTTOM);
		indicatorBar.setGravity(Gravity.CENTER);
		indicatorBar.setLayoutParams(params);
		indicatorBar.setBackgroundDrawable(DrawableLoader.load(getContext(),
				"renlara_indicator_bg.png"));
		indicatorBar.addView(createIndicatorDot());
		indicatorBar.addView(createIndicatorDot());
		indicatorBar.addView(createIndicatorDot());
		return indicatorBar;
	}

	/** 创建单个圆点 */
	private ImageView createIndicatorDot() {
		ImageView indicator = new ImageView(owner.activity);
		indicator.setScaleType(ScaleType.FIT_CENTER);
		// Each dot is 6 dp square with an 8 dp left margin.
		int size = DensityUtils.dpToPx(getContext(), 6f);
		int margin = DensityUtils.dpToPx(getContext(), 8f);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.leftMargin = margin;
		indicator.setLayoutParams(params);
		indicator.setImageDrawable(DrawableLoader.load(getContext(),
				"renlara_indicator_normal.png"));
		return indicator;
	}

	/**
	 * index must be 0 to 2, the size of owner.ads. Nothing happens while this bar is hidden in
	 * landscape or while the slot is still empty.
	 */
	void bindAd(int index) {
		AdInfo ad = owner.ads.get(index);
		if (getVisibility() == View.VISIBLE && ad != null) {
			updateInstallButton(ad);
			// Each switcher shows one child while the other waits. selectTaggedView makes sure the
			// waiting child is of the wanted kind and returns it, and showNext below animates it
			// in.
			ViewSwitcher switcher = (ViewSwitcher) pagedView.getChildAt(index);
			// An ad whose package InstallAdManager already knows gets the downloaded panel and the
			// install images. Any other ad gets its banner and the download images.
			if (owner.isDownloaded(ad)) {
				View loadedAd = owner.selectTaggedView(switcher,
						"tag_loaded_ad");
				ImageView icon = loadedAd.findViewById(R.id.adIcon);
				// Without a loaded icon bitmap, the default icon image is shown instead.
				if (ad.iconBitmap != null) {
					icon.setImageBitmap(BitmapUtils.scale(ad.iconBitmap,
							BitmapUtils.defaultDisplayMode));
				} else {
					icon.setImageDrawable(DrawableLoader.load(getContext(),
							"renlara_icon_default.png"));
				}
				TextView text = loadedAd.findViewById(R.id.text_status);
				if (!TextUtils.isEmpty(ad.title)) {
					text.setText(ad.title);
				} else {
					// An empty title still sets the text, so a reused panel does not keep the
					// previous ad's title.
					text.setText("");
				}
				installButton.setImageDrawable(StateDrawables
						.create(getContext(),
								"renlara_horizontal_install_pressed.png",
								"renlara_horizontal_install_normal.png"));
			} else {
				View serverAd = owner.selectTaggedView(switcher,
						"tag_server_ad");
				((ImageView) serverAd).setImageBitmap(BitmapUtils
						.scale(ad.bannerBitmap,
								BitmapUtils.defaultDisplayMode));
				installButton.setImageDrawable(StateDrawables
						.create(getContext(),
								"renlara_horizontal_download_pressed.png",
								"renlara_horizontal_download_normal.png"));
			}
			switcher.showNext();
			// The pager and dot move only when the page differs, e.g. when binding slot 2 while
			// page 0 shows. Rebinding the visible page just flips its switcher.
			if (pagedView.getCurrentPage() != index) {
				pagedView.setToScreen(index);
				selectIndicator(index);
			}
		}
	}
}
