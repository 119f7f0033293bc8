/*
 * Runs on a background thread and, every 4.5 seconds while the banner's running flag is set, picks
 * the slide to show and sends a message so the handler redraws it on the handler's own thread.
 */
package app.promo;

import android.os.Handler;

final class AutoAdvanceTask implements Runnable {

	final BannerView bannerView;
	final Handler handler;

	AutoAdvanceTask(BannerView bv, Handler h) {
		bannerView = bv;
		handler = h;
	}

	public final void run() {
		while (bannerView.running) {
			// Wraps the ever-growing counter onto the item list: with 3 items, index 4 gives slot
			// 1.
			bannerView.currentIndex = bannerView.index
					% bannerView.items.size();
			handler.sendEmptyMessage(100);
			try {
				Thread.sleep(4500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The increment comes after the sleep, so each slot stays on screen for one full
			// interval before the next is chosen.
			bannerView.index++;
		}
	}

}
