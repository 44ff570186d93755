/*
 * Report action listing the pages in a space that have not been viewed for a given number of days.
 * execute fills the results from LastPageView, and the view can ask whether page activity is
 * enabled for the space. validate requires the user to administer the space.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.LastPageView;
import com.bravelix.contentflow.settings.PageActivitySettings;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixList;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

@SuppressWarnings("serial")
public class PagesNotViewedReportAction extends ContentFlowActionSupport {

	protected int daysNotViewed;

	protected BravelixList<LastPageView> results;

	@Override
	@PermittedMethods(HttpMethod.GET)
	public String execute() throws Exception {
		// daysNotViewed comes from the request and defaults to 0 when not sent.
		setResults(LastPageView.getPagesNotViewedInDays(getActiveObjects(),
			getSpaceKey(), getDaysNotViewed()));
		return SUCCESS;
	}

	public int getDaysNotViewed() {
		return daysNotViewed;
	}

	public BravelixList getResults() {
		return results;
	}

	/**
	 * Reads the space's page-activity setting for the view.
	 */
	public boolean isPageActivityEnabled() {
		return PageActivitySettings.isPageActivityEnabled(getSpace());
	}

	@StrutsParameter
	public void setDaysNotViewed(int daysNotViewed) {
		this.daysNotViewed = daysNotViewed;
	}

	public void setResults(BravelixList results) {
		this.results = results;
	}

	@Override
	public void validate() {
		super.validate();
		// Uses the Space object here, where other report actions pass the space key.
		if (!Confluence.canAdministerSpace(getSpace())) {
			addActionError(getText("config.insufficient.permissions"));
		}

	}

}
