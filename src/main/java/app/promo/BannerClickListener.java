/*
 * Handles a tap on the banner image by acting on the item on screen, chosen by its type: 1 opens
 * the image dialog, 2 opens a web page, 3 starts a download, and any other type does nothing.
 */
package app.promo;

import android.view.View;

import app.download.AdItem;
import app.download.DownloadCompleteReceiver;

final class BannerClickListener implements View.OnClickListener {
	final BannerView bannerView;

	BannerClickListener(BannerView bv) {
		bannerView = bv;
	}

	public final void onClick(View v) {
		AdItem p = bannerView.items.get(bannerView.currentIndex);
		switch (p.getType()) {
		case 1:
			new ImageDialog(bannerView.activity, p).show();
			break;
		case 2:
			DownloadCompleteReceiver.openWeb(bannerView.activity, p);
			break;
		case 3:
			DownloadCompleteReceiver.startDownload(bannerView.activity, p);
			break;
		}
	}
}
