/*
 * Records a shown item only as an info log under the tag ItemStatsReporter, which the tests count.
 */
package app.util;

import android.util.Log;

import app.download.AdItem;

public class ItemStatsReporter {

	/**
	 * Records that an item of type 0 was shown; the log is the record.
	 */
	public static void report(AdItem item) {
		Log.i("ItemStatsReporter", "shown: " + item.getTitle());
	}
}
