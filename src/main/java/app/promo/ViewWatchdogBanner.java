package app.promo;

final class ViewWatchdogBanner implements Runnable {
	final BannerView thisBannerView;

	ViewWatchdogBanner(BannerView bv) {
		thisBannerView = bv;
	}

	/**
	 * The first check comes 20 s after start. An interrupt only cuts one sleep short.
	 */
	public final void run() {
		while (thisBannerView.alive) {
			try {
				Thread.sleep(20000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!thisBannerView.view.isShown()) {
				BannerView.stopAutoAdvance(thisBannerView);
				BannerView.stopWatchdog(thisBannerView);
			}
		}
	}

}
