/*
 * Builds the landscape content: a full-size ViewSwitcher, with a 90 dp download button pinned
 * bottom-right, both sending their clicks to the owning AdPopupView. bindAd fills a view of the
 * switcher for one slot and then shows it. It uses the installed panel when the owner reports the
 * package downloaded and the banner otherwise, and swaps the button images to match.
 */
package com.renlara.sdk.other;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

/**
 * Landscape layout that AdPopupView shows instead of AdBarLayout: one slot view, the current
 * ad's, with a download button in the bottom-right corner. Both click through the owner.
 */
class AdPagerView extends RelativeLayout {
	final AdPopupView owner;
	private final ViewSwitcher switcher;
	private final ImageView downloadButton;

	AdPagerView(AdPopupView owner, Context context) {
		super(context);
		this.owner = owner;
		setLayoutParams(owner.createContentParams());
		setBackgroundDrawable(DrawableLoader.load(context, "renlara_main_bg_horizontal.png"));
		switcher = owner.createSwitcher();
		switcher.setId(R.id.serverAd);
		switcher.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		switcher.setOnClickListener(owner);
		addView(switcher);

		downloadButton = new ImageView(context);
		downloadButton.setId(R.id.downloadButton);
		downloadButton.setScaleType(ScaleType.FIT_XY);
		LayoutParams params = owner.createDpParams(90, 90);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(ALIGN_PARENT_RIGHT);
		downloadButton.setLayoutParams(params);
		downloadButton.setOnClickListener(owner);
		setButtonImages("download");
		addView(downloadButton);
	}

	/** As AdBarLayout.bindAd, without paging: nothing while hidden or while the slot is empty. */
	void bindAd(int index) {
		AdInfo ad = owner.ads.get(index);
		// index is the slot in owner.ads; a hidden view or an empty slot leaves the current view
		// and button as they are.
		if (getVisibility() != View.VISIBLE || ad == null) {
			return;
		}
		// Only ad type 2 shows the download button, as in the bar.
		downloadButton.setVisibility(2 == ad.type ? View.VISIBLE : View.GONE);
		if (owner.isDownloaded(ad)) {
			View loadedAd = owner.selectTaggedView(switcher, "tag_loaded_ad");
			ImageView icon = loadedAd.findViewById(R.id.adIcon);
			if (ad.iconBitmap != null) {
				// The icon is scaled from the xhdpi density it is made for to the screen's; when
				// no icon loaded, the bundled default icon is used.
				icon.setImageBitmap(BitmapUtils.scale(ad.iconBitmap, BitmapUtils.defaultDisplayMode));
			} else {
				icon.setImageDrawable(DrawableLoader.load(getContext(), "renlara_icon_default.png"));
			}
			((TextView) loadedAd.findViewById(R.id.text_status)).setText(ad.title);
			setButtonImages("install");
		} else {
			ImageView serverAd = (ImageView) owner.selectTaggedView(switcher, "tag_server_ad");
			serverAd.setImageBitmap(BitmapUtils.scale(ad.bannerBitmap, BitmapUtils.defaultDisplayMode));
			setButtonImages("download");
		}
		// Called on every bind, so each bind animates a change, even when the same ad is bound
		// again.
		switcher.showNext();
	}

	/**
	 * Picks the pair of asset images renlara_horizontal_<action>_pressed.png and _normal.png; for
	 * example, install gives the install pair.
	 */
	private void setButtonImages(String action) {
		downloadButton.setImageDrawable(StateDrawables.create(getContext(),
				"renlara_horizontal_" + action + "_pressed.png",
				"renlara_horizontal_" + action + "_normal.png"));
	}
}
