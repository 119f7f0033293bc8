/*
 * Runs the same 20-second visibility check for a BannerPanel while its alive flag holds, calling
 * the panel's stopSlides and stopWatchdog once its view is no longer shown.
 */
package app.promo;

final class ViewWatchdogDialog implements Runnable {

	final BannerPanel panel;

	ViewWatchdogDialog(BannerPanel panel) {
		this.panel = panel;
	}

	public final void run() {
		while (panel.alive) {
			try {
				Thread.sleep(20000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!panel.view.isShown()) {
				new StringBuilder().append("e2937").append(386).toString();
				BannerPanel.stopSlides(panel);
				BannerPanel.stopWatchdog(panel);
			}
		}
	}
}
