/*
 * Downloads a page's body with Jsoup and returns it as text, logging a failure and returning an
 * empty string instead of throwing.
 */
package com.belromex.netviewer.Impuls;

import com.belromex.netviewer.Tabs.MainActivity;

import org.jsoup.Jsoup;

/** Fetches a page's HTML for saving it offline. */
public class PageSaver {

	/** The page's HTML as the server sent it, or "" when the fetch fails. */
	public static String getPage(String url) {
		try {
			// ignoreContentType lets Jsoup fetch a non-HTML content type instead of rejecting it.
			return Jsoup.connect(url).ignoreContentType(true).execute().body();
		} catch (Exception e) {
			MainActivity.LogInfo("<PageSaver>", e.getMessage());
			return "";
		}
	}
}
