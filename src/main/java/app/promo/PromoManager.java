/*
 * Holds the placement settings for promos and sends the two server requests. sendShowRequest and
 * sendHideRequest each build a ValueHolder of ChannelInfo carrying a method code (100 or 200), a
 * fixed channel, the package name and an id from ResourceUtil, serialize it with Gson, and start a
 * NetworkRequestThread to the configured server. The reply goes to ResponseHandler or
 * HideResponseHandler respectively. setDebugFlag must be called before either request, because
 * both call equals on debugFlag.
 */
package app.promo;

import android.app.Activity;

import com.google.gson.Gson;

import app.download.ChannelInfo;
import app.download.ValueHolder;
import app.util.NetworkRequestThread;
import app.util.ResourceUtil;

public final class PromoManager {

	/**
	 * Placement code read by ShowPromosTask: values below 90 select the banner and the rest the
	 * panel, and 88 to 93 pick a screen edge or corner.
	 */
	public final void setPosition(int p) {
		position = p;
	}

	public final void sendShowRequest(final Activity activity) {
		ValueHolder<ChannelInfo> request = new ValueHolder<ChannelInfo>();
		request.setMethod(100);
		ChannelInfo ci = new ChannelInfo();
		ci.setChannel("B1");
		ci.setPack(activity.getPackageName());
		ci.setXid(ResourceUtil.getXid(activity));
		request.setObject(ci);
		Gson gson = new Gson();
		String json = gson.toJson(request);
		// Only the exact string y turns on printing of the request JSON.
		if (debugFlag.equals("y")) {
			System.out.println("b" + json);
		}
		NetworkRequestThread nrt = new NetworkRequestThread(
				ResourceUtil.getServerAddress(activity), json, new ResponseHandler(this,
						activity));
		nrt.start();
	}

	String debugFlag;
	int position;
	/**
	 * Gap from the chosen screen edge in dp; ShowPromosTask converts it to pixels.
	 */
	int margin;
	int saltNumber = 3204;
	String saltText = "kF9Z";
	String saltKey = saltText + saltNumber;

	public final void setDebugFlag(String s) {
		debugFlag = s;
	}

	public final void setMargin(int m) {
		margin = m;
	}

	public final void sendHideRequest(final Activity activity) {
		ValueHolder<ChannelInfo> request = new ValueHolder<ChannelInfo>();
		request.setMethod(200);
		ChannelInfo ci = new ChannelInfo();
		ci.setChannel("B1");
		ci.setPack(activity.getPackageName());
		ci.setXid(ResourceUtil.getXid(activity));
		request.setObject(ci);
		Gson gson = new Gson();
		String json = gson.toJson(request);
		if (debugFlag.equals("y")) {
			System.out.println("p" + json);
		}
		NetworkRequestThread nrt = new NetworkRequestThread(
				ResourceUtil.getServerAddress(activity), json, new HideResponseHandler(this,
						activity));
		nrt.start();
	}

}
