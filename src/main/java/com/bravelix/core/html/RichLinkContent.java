/*
 * Holds the preview data for one link: its URL, title, description and image. get goes through the
 * cache. On a miss, the cache loader calls wget, which fetches the page and fills each field from
 * Open Graph meta tags first, then from plainer fallbacks. If the page cannot be read, each
 * fallback reads a null document, so the text fields end up as empty strings rather than null.
 */
package com.bravelix.core.html;

import com.bravelix.core.util.BravelixString;

import org.jsoup.nodes.Document;

public class RichLinkContent {
	protected String url;
	protected String title;
	protected String description;
	protected String image;

	public static RichLinkContent get(String url) {
		return RichLinkContentCache.getRichLinkContent(url);
	}

	protected static RichLinkContent wget(String url) {
		Document document = BravelixHTML.getDocument(url);
		String title = BravelixHTML.getMeta(document, "og:title");
		// The title falls back from og:title to a meta property named title, then to the text of
		// the first title element.
		if (!BravelixString.isSet(title)) {
			title = BravelixHTML.getMeta(document, "title");
		}
		if (!BravelixString.isSet(title)) {
			title = BravelixHTML.getText(document, "title");
		}
		String description = BravelixHTML.getMeta(document, "og:description");
		if (!BravelixString.isSet(description)) {
			// The standard description meta tag is matched by its name attribute, not by property.
			description = BravelixHTML.getValue(document, "meta[name=description]", "content");
		}
		String image = BravelixHTML.getMeta(document, "og:image");
		if (!BravelixString.isSet(image)) {
			image = BravelixHTML.getMeta(document, "image");
		}
		// The URL given here is stored as is, including any key the cache added to it.
		return new RichLinkContent(url, title, description, image);
	}

	protected RichLinkContent(String url, String title, String description, String image) {
		this.url = url;
		this.title = title;
		this.description = description;
		this.image = image;
	}

	public String getDescription() {
		return description;
	}

	public String getImage() {
		return image;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
