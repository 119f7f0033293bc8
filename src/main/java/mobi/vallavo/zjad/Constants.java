/*
 * Sizes shared by the camera and its preview. The picture is 2048x1536 (4:3) and the preview is
 * 480x320 (3:2); the tests read both back from the camera parameters.
 */
package mobi.vallavo.zjad;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Sizes shared by the camera and the preview. The picture size is fixed; the screen size is the
 * display's, read by init.
 */
public class Constants {
	public static final int IMAGE_WIDTH     = 2048;
	public static final int IMAGE_HEIGHT    = 1536;
	public static final int PREVIEW_WIDTH   = 480;
	public static final int PREVIEW_HEIGHT  = 320;
	public static final int MAX_PHOTO_COUNT = 6;
	/**
	 * Both stay 0 until init runs, so code that reads them earlier gets 0.
	 */
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	public static void init(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The pixels of the orientation at the time of the call; a later rotation leaves these
		// values as they were.
		SCREEN_WIDTH = metrics.widthPixels;
		SCREEN_HEIGHT = metrics.heightPixels;
	}
}
