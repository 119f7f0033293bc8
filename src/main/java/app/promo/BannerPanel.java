/*
 * Wraps a BannerView for the corner positions and starts a ViewWatchdogDialog thread once its view
 * exists. The watchdog reads view and alive, which are package-visible for that reason, and stops
 * the panel through the two static helpers.
 */
package app.promo;

import android.app.Activity;
import android.view.View;

import java.util.List;

import app.download.AdItem;

/**
 * The corner panel (positions 90 to 93): the banner's slideshow, watched by ViewWatchdogDialog.
 */
public final class BannerPanel {
	View view;
	/**
	 * Cleared only by stopWatchdog; no code shown here ever sets it back to true.
	 */
	boolean alive = true;
	private final BannerView slides;

	public BannerPanel(Activity activity, List<AdItem> promos) {
		slides = new BannerView(activity, promos);
	}

	public final View createView() {
		// Each call builds a new slideshow view and starts one more watchdog thread for it.
		view = slides.createView();
		new Thread(new ViewWatchdogDialog(this)).start();
		return view;
	}

	/**
	 * Stops the slides and always returns false.
	 */
	static boolean stopSlides(BannerPanel panel) {
		return BannerView.stopAutoAdvance(panel.slides);
	}

	/**
	 * Ends the watchdog loop and always returns false.
	 */
	static boolean stopWatchdog(BannerPanel panel) {
		panel.alive = false;
		return false;
	}
}
