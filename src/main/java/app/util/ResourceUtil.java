/*
 * Helpers that reach the host app's resources and device facts through a Context. Resources are
 * looked up by name in the host's package, dp sizes become pixels, and the promo server's address
 * comes from two named resources.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.provider.Settings;

import java.net.InetSocketAddress;

/**
 * The library finds its resources by name in the app's package, so it needs no R class.
 */
public class ResourceUtil {

	public static int getIdentifier(String name, String type, Context context) {
		// Android returns 0 for a name the package lacks, and callers then pass that 0 on to the
		// lookup.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int dpToPx(Context context, int dp) {
		// Rounds to the nearest pixel: 10 dp at density 1.5 gives 15 px, and 5 dp at 1.5 gives
		// 7.5, which rounds to 8.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static String getXid(Context context) {
		// The Android ID from secure settings, which a ChannelInfo carries as its xid.
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The promo server of the settings promo_server_host and promo_server_port.
	 */
	public static InetSocketAddress getServerAddress(Context context) {
		// The host comes from a string resource and the port from an integer resource, both found
		// by name, so an app without them fails with a resource lookup error.
		return new InetSocketAddress(
				context.getString(getIdentifier("promo_server_host", "string", context)),
				context.getResources().getInteger(getIdentifier("promo_server_port", "integer", context)));
	}

	/**
	 * A ratio of 0, as before layout, keeps the bitmap as it is.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, float ratio) {
		// Negative ratios also return the bitmap unchanged, not a copy.
		if (ratio <= 0) {
			return bitmap;
		}
		// Each side is scaled and rounded with filtering on: a 160x40 bitmap at ratio 3 becomes
		// 480x120.
		return Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * ratio),
				Math.round(bitmap.getHeight() * ratio), true);
	}
}
