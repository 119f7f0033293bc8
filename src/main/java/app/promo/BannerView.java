/*
 * Builds the rotating promo banner for an activity and owns the state that its helper threads
 * poll. createView inflates the layout, wires the image-tap and close listeners, then starts two
 * threads: one advances the slide counter and posts redraws through a SlideHandler, and the other
 * checks every 20 seconds whether the view is still shown and stops both loops if it is not. The
 * running and alive flags and the index and currentIndex counters are plain fields written from
 * those threads and read on the UI thread.
 */
package app.promo;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import app.download.AdItem;
import app.util.ImageLoaderProvider;
import app.util.ResourceUtil;

public final class BannerView {
	Activity activity;
	View view;
	List<AdItem> items;
	String tokenPrefix = "oOP84H";
	int tokenSuffix = 72;
	String token = tokenPrefix + tokenSuffix;
	boolean running = true;
	/**
	 * Ever-increasing slide counter; currentIndex holds its value modulo the item count.
	 */
	int index = 0;
	int currentIndex = 0;
	boolean alive = true;

	public BannerView(Activity activity, List<AdItem> promos) {
		this.activity = activity;
		this.items = promos;
	}

	public final View createView() {
		view = activity.getLayoutInflater().inflate(
				ResourceUtil.getIdentifier("ue50", "layout", activity), null);
		ImageView advImage = (ImageView) view.findViewById(ResourceUtil.getIdentifier(
				"image", "id", activity));
		advImage.setScaleType(ImageView.ScaleType.FIT_XY);
		advImage.setOnClickListener(new BannerClickListener(this));

		ImageView closeButton = (ImageView) view.findViewById(ResourceUtil.getIdentifier(
				"bclose", "id", activity));
		closeButton.setOnClickListener(new BannerCloseListener(this));
		// Set again here so the slide loop can run even if the banner was stopped before.
		running = true;

		ImageLoader imageLoader = ImageLoaderProvider.getLoader(activity);
		// The handler binds to the calling thread's looper, so when ShowPromosTask calls this on
		// the UI thread, slide redraws also happen on the UI thread.
		Handler slide = new SlideHandler(this, imageLoader, advImage);
		Thread autoThread = new Thread(new AutoAdvanceTask(this, slide));
		autoThread.start();

		Thread watchThread = new Thread(new ViewWatchdogBanner(this));
		watchThread.start();

		return view;
	}

	/**
	 * Static so the listener and watchdog classes can stop a banner; the return value is always
	 * false.
	 */
	static boolean stopAutoAdvance(BannerView banner) {
		banner.running = false;
		return false;
	}

	static boolean stopWatchdog(BannerView banner) {
		banner.alive = false;
		return false;
	}

}
