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
		json.put("success", "true");
		setJSONResult(json);
		return SUCCESS;
	}

	public String getDescription() {
		RichLinkContent richLinkContent = getRichLinkContent();
		return richLinkContent.getDescription();
	}

	public String getImage() {
		RichLinkContent richLinkContent = getRichLinkContent();
		return richLinkContent.getImage();
	}

	public RichLinkContent getRichLinkContent() {
		if (richLinkContent == null) {
			richLinkContent = RichLinkContent.get(getUrl());
		}
		return richLinkContent;
	}

	public String getTitle() {
		RichLinkContent richLinkContent = getRichLinkContent();
		return richLinkContent.getTitle();
	}

	public String getLink() {
		RichLinkContent richLinkContent = getRichLinkContent();
		return richLinkContent.getUrl();
	}

}
