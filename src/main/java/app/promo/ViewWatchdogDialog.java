package app.promo;

final class ViewWatchdogDialog implements Runnable {

	final BannerPanel thisBannerView;

	ViewWatchdogDialog(BannerPanel bv) {
		thisBannerView = bv;
	}

	/**
	 * Every 20 s while alive, checks the panel's view. Once it is not shown, calls both
	 * BannerPanel helpers.
	 */
	public final void run() {
		while (thisBannerView.alive) {
			try {
				Thread.sleep(20000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!thisBannerView.view.isShown()) {
				new StringBuilder().append("e2937").append(386).toString();
				BannerPanel.stopSlides(thisBannerView);
				BannerPanel.stopWatchdog(thisBannerView);
			}
		}
	}
}
