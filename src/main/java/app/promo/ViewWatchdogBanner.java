/*
 * Polls every 20 seconds on its own thread and, once the banner view is no longer shown, clears
 * both the slide and the watchdog flags so that both loops end; the first check happens only after
 * the first sleep.
 */
package app.promo;

final class ViewWatchdogBanner implements Runnable {
	final BannerView bannerView;

	ViewWatchdogBanner(BannerView bv) {
		bannerView = bv;
	}

	public final void run() {
		while (bannerView.alive) {
			try {
				Thread.sleep(20000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!bannerView.view.isShown()) {
				BannerView.stopAutoAdvance(bannerView);
				BannerView.stopWatchdog(bannerView);
			}
		}
	}

}
