/*
 * Acts on a promo's url for the click types 2 and 3: one hands the url to whichever app views it,
 * and the other queues it with the system DownloadManager, titled by the promo.
 */
package app.download;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a promo's web page or downloads its file.
 */
public class DownloadCompleteReceiver {

	public static void openWeb(Activity activity, AdItem item) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getUrl())));
	}

	public static void startDownload(Activity activity, AdItem item) {
		// No destination is set on the request, so the file goes wherever DownloadManager puts it
		// by default.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(item.getUrl()));
		request.setTitle(item.getTitle());
		((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
	}
}
