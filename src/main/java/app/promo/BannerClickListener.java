package app.promo;

import android.view.View;

import app.download.AdItem;
import app.download.DownloadCompleteReceiver;

final class BannerClickListener implements View.OnClickListener {
	final BannerView thisBannerView;

	BannerClickListener(BannerView bv) {
		thisBannerView = bv;
	}

	/**
	 * Acts on the slide currently shown: type 1 opens the image dialog, 2 the web page and 3 a
	 * download. Other types do nothing.
	 */
	public final void onClick(View v) {
		AdItem p = thisBannerView.items.get(thisBannerView.currentIndex);
		switch (p.getType()) {
		case 1:
			new ImageDialog(thisBannerView.activity, p).show();
			break;
		case 2:
			DownloadCompleteReceiver.openWeb(thisBannerView.activity, p);
			break;
		case 3:
			DownloadCompleteReceiver.startDownload(thisBannerView.activity, p);
			break;
		}
	}
}
