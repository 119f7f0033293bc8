/*
 * Each call builds a fresh PromoManager with debug output off and sends its own show request, so
 * calling it twice asks the server twice.
 */
package n9X2IY.aK4A;

import android.app.Activity;

import app.promo.PromoManager;

/**
 * The app's entry into app.promo: shows the promos on the given activity as a bottom banner.
 */
public final class d7NPT5 {

	public static void p45R0(Activity activity) {
		PromoManager manager = new PromoManager();
		manager.setDebugFlag("n");
		manager.setPosition(88);
		manager.setMargin(0);
		manager.sendShowRequest(activity);
	}
}
