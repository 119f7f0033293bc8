/*
 * Shares the Universal Image Loader singleton. The lock stops two first callers from both running
 * init, and the application context keeps the loader from holding an activity.
 */
package app.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderProvider {

	/**
	 * The one ImageLoader, configured with the defaults on first use.
	 */
	public static synchronized ImageLoader getLoader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return loader;
	}
}
