/*
 * Action that answers with a JSON link preview: every value comes from one RichLinkContent,
 * fetched through the cache for the request URL on first use and then reused.
 */
package com.bravelix.core.actions;

import com.atlassian.confluence.json.parser.JSONObject;
import com.bravelix.core.html.RichLinkContent;

public class RichLinkAction extends BravelixActionSupport {

	protected RichLinkContent richLinkContent;

	@Override
	public String execute() throws Exception {
		JSONObject json = new JSONObject();
		json.put("url", getLink());
		json.put("title", getTitle());
		json.put("description", getDescription());
		json.put("image", getImage());
		// The success flag is sent as the string "true", not a JSON boolean.
		json.put("success", "true");
		setJSONResult(json);
		return SUCCESS;
	}

	public String getDescription() {
		return getRichLinkContent().getDescription();
	}

	public String getImage() {
		return getRichLinkContent().getImage();
	}

	/**
	 * Later getters reuse the field, so the four lookups in execute cost one cache lookup.
	 */
	public RichLinkContent getRichLinkContent() {
		if (richLinkContent == null) {
			richLinkContent = RichLinkContent.get(getUrl());
		}
		return richLinkContent;
	}

	public String getTitle() {
		return getRichLinkContent().getTitle();
	}

	/**
	 * This is the URL the content was stored under, so for the site's own pages it carries the
	 * added richlinkkey parameter.
	 */
	public String getLink() {
		return getRichLinkContent().getUrl();
	}

}
