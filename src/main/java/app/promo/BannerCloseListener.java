/*
 * Handles the banner's close button by clearing the running flag, so the slide loop ends after its
 * current sleep, then hides the banner view.
 */
package app.promo;

import android.view.View;

final class BannerCloseListener implements View.OnClickListener {

	final BannerView bannerView;

	BannerCloseListener(BannerView bv) {
		bannerView = bv;
	}

	public final void onClick(View v) {
		BannerView.stopAutoAdvance(bannerView);
		bannerView.view.setVisibility(View.GONE);
	}
}
