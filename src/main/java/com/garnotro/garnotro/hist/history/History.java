/*
 * Keeps a stack of visited URLs whose first entry, from the constructor, goBack never removes; add
 * pushes unless the URL equals the top, and checkUrl searches every entry.
 */
package com.garnotro.garnotro.hist.history;

import java.util.ArrayList;

/**
 * The app's own back stack. The first entry is the start page, where Back ends.
 */
public class History {

	private final ArrayList<String> urls = new ArrayList<String>();

	public History(String url) {
		urls.add(url);
	}

	public void add(String url) throws HistoryAddingException {
		// Only the top is compared, so returning to an older URL adds it again.
		if (url.contentEquals(urls.get(urls.size() - 1)))
			throw new HistoryAddingException("Already the current entry: " + url);
		urls.add(url);
	}

	public String getCurrent() throws HistoryGetException {
		return urls.get(urls.size() - 1);
	}

	public String goBack() throws HistoryGoBackException {
		if (urls.size() < 2)
			throw new HistoryGoBackException("No earlier entry");
		urls.remove(urls.size() - 1);
		return urls.get(urls.size() - 1);
	}

	public boolean checkUrl(String url) {
		return urls.contains(url);
	}
}
