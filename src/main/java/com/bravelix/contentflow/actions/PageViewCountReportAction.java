/*
 * Builds a space report of page view counts over a number of days. execute turns the
 * page-id-to-count map into Entry objects and sorts them so the most viewed page comes first.
 * validate requires the user to administer the space.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.PageActivity;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixMap;

import java.util.Collections;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

@SuppressWarnings("serial")
public class PageViewCountReportAction extends ContentFlowActionSupport {

	/**
	 * Request parameter passed as the look-back span to PageActivity.getPageViewCounts.
	 */
	protected int days;
	protected BravelixList<Entry> results;

	@Override
	@PermittedMethods(HttpMethod.GET)
	public String execute() throws Exception {
		BravelixMap<String, Integer> counts = PageActivity.getPageViewCounts(
			getActiveObjects(), getSpaceKey(), getDays());
		BravelixList<Entry> results = new BravelixList<Entry>();
		// Builds one Entry per page id in the counts map.
		for (String pageId : counts.keySet()) {
			results.add(new Entry(pageId, counts.get(pageId)));
		}
		// Entry compares in reverse, so counts 3 and 7 come out as 7 then 3.
		Collections.sort(results);
		setResults(results);
		return SUCCESS;
	}

	public int getDays() {
		return days;
	}

	public BravelixList<Entry> getResults() {
		return results;
	}

	@StrutsParameter
	public void setDays(int days) {
		this.days = days;
	}

	public void setResults(BravelixList<Entry> results) {
		this.results = results;
	}

	/**
	 * An inner class using raw Comparable, so compareTo casts its argument to Entry.
	 */
	public class Entry implements Comparable {

		public String pageId;
		public Integer count;

		public Entry(String pageId, Integer count) {
			this.pageId = pageId;
			this.count = count;
		}

		public int compareTo(Object o) {
			// Compares the other entry's count to this one, which reverses the natural order to
			// give a descending sort.
			return ((Entry) o).count.compareTo(count);
		}

		public Integer getCount() {
			return count;
		}

		public String getPageId() {
			return pageId;
		}
	}

	@Override
	public void validate() {
		super.validate();
		if (!Confluence.canAdministerSpace(getSpaceKey())) {
			addActionError(getText("config.insufficient.permissions"));
		}
	}

}
