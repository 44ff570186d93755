/*
 * Reads and writes the publish date stored for a page. The GET handler formats an existing date
 * for the form, and the POST handler hands the submitted string to PublishDateManager for parsing
 * and storage.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.settings.PublishDateManager;
import com.bravelix.core.util.BravelixDate;

import java.text.ParseException;
import java.util.Calendar;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

@SuppressWarnings({ "serial" })
public class PublishDateMetadataAction extends ContentFlowActionSupport {

	protected String publishDate;

	@Override
	@PermittedMethods({ HttpMethod.GET })
	public String execute() throws Exception {
		Calendar date = PublishDateManager.getPublishDate(getPage());
		// With no stored date the field stays null and the form shows none.
		if (date != null) {
			setPublishDate(BravelixDate.formatSimpleDate(date));
		}
		return super.execute();
	}

	public String getPublishDate() {
		return publishDate;
	}

	@PermittedMethods({ HttpMethod.POST })
	public String savePublishDate() {
		try {
			// The raw submitted string goes to PublishDateManager, which does the parsing.
			PublishDateManager.setPublishDate(getPage(), getPublishDate());
			return SUCCESS;
		} catch (ParseException ex) {
			// A ParseException becomes a localized error and an ERROR result.
			addActionError(getText(
				"com.bravelix.contentflow.invalidate.publish.date.format"));
			return ERROR;
		}
	}

	@StrutsParameter
	public void setPublishDate(String publishDate) {
		this.publishDate = publishDate;
	}

}
