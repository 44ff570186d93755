/*
 * On a GET, asks LastSpaceView for the spaces not viewed within daysNotViewed days and stores that
 * list for the view. daysNotViewed is 0 unless the request sets it. The results getter and setter
 * use the raw BravelixList type while the field is typed with LastSpaceView, so the setter's
 * assignment is unchecked.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.LastSpaceView;
import com.bravelix.core.util.BravelixList;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

@SuppressWarnings("serial")
public class SpacesNotViewedReportAction extends AbstractGlobalAction {
	/**
	 * Display a list of spaces that have not been viewed in the given number of
	 * days.
	 */

	protected int daysNotViewed;

	@PermittedMethods({ HttpMethod.GET })
	public String execute() throws Exception {
		setResults(LastSpaceView.getSpacesNotViewedInDays(getActiveObjects(),
				getDaysNotViewed()));
		return SUCCESS;
	}

	public int getDaysNotViewed() {
		return daysNotViewed;
	}

	public BravelixList getResults() {
		return results;
	}

	@StrutsParameter
	public void setDaysNotViewed(int daysNotViewed) {
		this.daysNotViewed = daysNotViewed;
	}

	public void setResults(BravelixList results) {
		this.results = results;
	}

	protected BravelixList<LastSpaceView> results;
}
