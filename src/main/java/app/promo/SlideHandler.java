/*
 * Redraws the banner's current slide whenever any message arrives. It reads the item at
 * currentIndex, which AutoAdvanceTask sets before sending, and has the image loader fetch that
 * item's show image, passing the result to SlideLoadListener for scaling.
 */
package app.promo;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.download.AdItem;

final class SlideHandler extends Handler {

	final BannerView bannerView;
	final ImageLoader imageLoader;
	final ImageView view;

	SlideHandler(BannerView bv, ImageLoader il, ImageView iv) {
		bannerView = bv;
		imageLoader = il;
		view = iv;
	}

	public final void handleMessage(final Message msg) {
		super.handleMessage(msg);
		AdItem item = bannerView.items.get(bannerView.currentIndex);
		imageLoader.displayImage(item.getShow(), view,
				new SlideLoadListener(this));
	}

}
