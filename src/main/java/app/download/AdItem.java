/*
 * Promo record with getters only and no setters, so its fields are filled by reflection; the tests
 * fill a List of them with Gson from the promo list's JSON.
 */
package app.download;

import java.util.List;

/**
 * One promo of the server's list. Type 0 is only reported, 1 shows its images, 2 opens its web
 * page and 3 downloads its file; url is the page or file address.
 */
public class AdItem {
	private int type;
	private String title;
	/**
	 * The banner image's address; the tests' lists point it at a PNG that the promo server serves.
	 */
	private String show;
	private List<String> imgs;
	private String url;

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getShow() {
		return show;
	}

	public List<String> getImgs() {
		return imgs;
	}

	public String getUrl() {
		return url;
	}
}
