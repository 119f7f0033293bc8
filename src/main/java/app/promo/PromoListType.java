/*
 * Gives Gson the generic type List of AdItem so that a JSON array parses into typed items; the
 * handler field is only stored.
 */
package app.promo;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import app.download.AdItem;

final class PromoListType extends TypeToken<List<AdItem>> {

	final ResponseHandler handler;

	PromoListType(ResponseHandler h) {
		handler = h;
	}

}
