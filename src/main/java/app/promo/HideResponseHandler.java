/*
 * Handles the server's reply to a hide request: the first message ends the session. With debugFlag
 * "y" the reply is printed after a "p", so an "ok" reply prints "pok", which the tests wait for.
 */
package app.promo;

import android.app.Activity;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

final class HideResponseHandler extends IoHandlerAdapter {
	final PromoManager manager;

	HideResponseHandler(PromoManager manager, Activity a) {
		this.manager = manager;
	}

	/**
	 * Takes one reply to the hide request and closes the session.
	 */
	public final void messageReceived(IoSession session, Object message)
			throws Exception {
		session.close(true);
		if (manager.debugFlag.equals("y")) {
			System.out.println("p" + message);
		}
	}
}
