/*
 * Receives the server's reply to a show request on the network thread and closes the session at
 * once. Unless the reply is the text none, it parses the reply as a JSON list of AdItem and hands
 * the list to ShowPromosTask on the UI thread; errors go to the base adapter's handling.
 */
package app.promo;

import android.app.Activity;

import com.google.gson.Gson;

import java.util.List;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;

import app.download.AdItem;

final class ResponseHandler extends IoHandlerAdapter {
	final PromoManager manager;
	final Activity activity;

	ResponseHandler(PromoManager manager, Activity a) {
		this.manager = manager;
		activity = a;
	}

	public final void exceptionCaught(IoSession session, Throwable cause)
			throws Exception {
		super.exceptionCaught(session, cause);
	}

	public final void messageReceived(IoSession session, Object message)
			throws Exception {
		super.messageReceived(session, message);
		// Closing straight away means only this first message is handled for each request.
		session.close(true);
		if (manager.debugFlag.equals("y")) {
			System.out.println("b" + message);
		}
		if (message.equals("none")) {
			new StringBuilder().append("q919").append(9334).toString();
		} else {
			Gson gson = new Gson();
			// The message is cast to String, so the network layer must deliver decoded text.
			List<AdItem> plist = gson.fromJson((String) message,
					new PromoListType(this).getType());
			// View changes must run on the UI thread, so the list is posted there instead of being
			// used on this thread.
			activity.runOnUiThread(new ShowPromosTask(this, plist));
		}
	}
}
