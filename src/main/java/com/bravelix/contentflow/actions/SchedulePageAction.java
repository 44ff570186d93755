/*
 * Handles a page's scheduling form: release and hide moments each arrive as a separate date string
 * and time string. The two are joined with a space and parsed in the user's time zone. save()
 * parses both, stops with ERROR if any action error exists, and otherwise either unschedules the
 * page or schedules it with the two Date values. The remaining getters give the view facts about
 * the page's view restrictions and its workflow state.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.PageRestricter;
import com.bravelix.contentflow.model.PageWorkflow;
import com.bravelix.contentflow.model.Publisher;
import com.bravelix.contentflow.model.ScheduledPage;
import com.bravelix.core.util.BravelixDate;

import java.text.ParseException;
import java.util.Date;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

@SuppressWarnings("serial")
public class SchedulePageAction extends ContentFlowActionSupport {
	/**
	 * Expects a four-digit year, two-digit month and day, then a 12-hour hour without padding,
	 * two-digit minutes and an AM/PM marker.
	 */
	public static final String SCHEDULER_DATE_FORMAT = "yyyy-MM-dd h:mm a";

	protected String releaseDate;

	protected String hideDate;

	public String getHideDate() {
		return hideDate;
	}

	protected Date getHideDateTime() {
		return parseDateTime(getHideDate(), getHideTime());
	}

	protected String hideTime;

	public String getHideTime() {
		return hideTime;
	}

	/**
	 * Builds a new PageRestricter on each call, so every template reference repeats the lookup.
	 */
	public boolean getPageHasAnyRestrictions() {
		PageRestricter pageRestricter = new PageRestricter(getActiveObjects(),
				getPage());
		return pageRestricter.hasPageViewRestrictions();
	}

	public String getReleaseDate() {
		return releaseDate;
	}

	protected Date getReleaseDateTime() {
		return parseDateTime(getReleaseDate(), getReleaseTime());
	}

	protected String releaseTime;

	public String getReleaseTime() {
		return releaseTime;
	}

	public boolean isNewPageUnderAutomaticPublishingWorkflow() {
		return Publisher.isNewPageUnderAutomaticPublishingWorkflow(
				getActiveObjects(), getPage());
	}

	public boolean isPublishingWorkflowInEffect() {
		PageWorkflow workflow = PageWorkflow.getPageWorkflow(
				getActiveObjects(), getPage());
		// True only when the page has a workflow, that workflow is a publishing one, and it is not
		// yet complete.
		return workflow != null && workflow.isPublishing()
				&& !workflow.isComplete();
	}

	/**
	 * Joins the two strings with one space before parsing; a null field is concatenated as the
	 * text null. On ParseException it records an action error naming the input and returns null,
	 * so callers must check hasActionErrors rather than rely on the null alone.
	 */
	protected Date parseDateTime(String dateString, String timeString) {
		try {
			return BravelixDate.parseDateForUserTimeZone(SCHEDULER_DATE_FORMAT,
					dateString + " " + timeString);
		} catch (ParseException ex) {
			addActionError("Unable to parse date/time: " + dateString + " "
					+ timeString);
		}
		return null;
	}

	@PermittedMethods({ HttpMethod.POST })
	public String save() {
		// Both values are parsed before the error check, so a bad release and a bad hide entry are
		// both reported in one response.
		Date releaseDateTime = getReleaseDateTime();
		Date hideDateTime = getHideDateTime();
		if (hasActionErrors()) {
			return ERROR;
		}
		// Only when both parsed values are null is the schedule removed; if either one is present,
		// schedulePage receives it, and the other may be null.
		if (releaseDateTime == null && hideDateTime == null) {
			ScheduledPage.unschedule(getActiveObjects(), getPage());
		} else {
			ScheduledPage.schedulePage(getActiveObjects(), getPage(),
					releaseDateTime, hideDateTime);
		}
		return SUCCESS;
	}

	@StrutsParameter
	public void setHideDate(String hideDate) {
		this.hideDate = hideDate;
	}

	@StrutsParameter
	public void setHideTime(String hideTime) {
		this.hideTime = hideTime;
	}

	@StrutsParameter
	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	@StrutsParameter
	public void setReleaseTime(String releaseTime) {
		this.releaseTime = releaseTime;
	}
}
