/*
 * Space admin screen that lists a space's pages in review along with the space's content-flow
 * configuration. execute does no work and returns SUCCESS; the view pulls its data through the
 * getters, with the review list loaded lazily.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.spaces.actions.AbstractSpaceAdminAction;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.ContentFlowConfiguration;
import com.bravelix.contentflow.model.PageInReview;

import java.util.Collections;
import java.util.List;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

@SuppressWarnings({ "serial" })
public class PageReviewsSpaceAction extends AbstractSpaceAdminAction {

	protected ActiveObjects activeObjects;

	protected boolean showPolicy;

	// Null until getPageInReviews first runs, then holds the sorted list for the rest of the
	// request.
	protected List<PageInReview> pageInReviews;

	@PermittedMethods(HttpMethod.GET)
	public String execute() throws Exception {
		return SUCCESS;
	}

	public ActiveObjects getActiveObjects() {
		return activeObjects;
	}

	public List<PageInReview> getPageInReviews() {
		// Loaded and sorted in place on first call only, using PageInReview's natural order; the
		// list returned must therefore be mutable.
		if (pageInReviews == null) {
			pageInReviews = PageInReview.getPageInReviews(getActiveObjects(),
				getSpaceKey());
			Collections.sort(pageInReviews);
		}
		return pageInReviews;
	}

	public ContentFlowConfiguration getSpaceConfiguration() {
		// Not cached: every call queries the configuration afresh.
		return ContentFlowConfiguration.forSpace(getActiveObjects(), getSpaceKey());
	}

	public boolean isShowPolicy() {
		return showPolicy;
	}

	public void setActiveObjects(ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}

	@StrutsParameter
	public void setShowPolicy(boolean showPolicy) {
		this.showPolicy = showPolicy;
	}

}
