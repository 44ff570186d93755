/*
 * Builds a report of view counts per space over a window of days, using GET. execute() gets a map
 * from space key to count from SpaceActivity, wraps each pair in an Entry, sorts the entries by
 * count from highest to lowest and stores the list for the view.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.SpaceActivity;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixMap;

import java.util.Collections;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

@SuppressWarnings("serial")
public class SpaceViewCountReportAction extends AbstractGlobalAction {
	/**
	 * Stays 0 when no days parameter is sent; that 0 is passed to getSpaceViewCounts as is.
	 */
	protected int days;

	@PermittedMethods({ HttpMethod.GET })
	public String execute() throws Exception {
		BravelixMap<String, Integer> counts = SpaceActivity.getSpaceViewCounts(
				getActiveObjects(), getDays());
		BravelixList<Entry> results = new BravelixList<Entry>();
		for (String spaceKey : counts.keySet()) {
			results.add(new Entry(spaceKey, counts.get(spaceKey)));
		}
		Collections.sort(results);
		setResults(results);
		return SUCCESS;
	}

	public int getDays() {
		return days;
	}

	protected BravelixList<Entry> results;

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
	 * An inner class with public fields and getters so the view can read each row; its compareTo
	 * casts the other object to Entry.
	 */
	public class Entry implements Comparable {
		public String spaceKey;
		public Integer count;

		public Entry(String spaceKey, Integer count) {
			this.spaceKey = spaceKey;
			this.count = count;
		}

		public int compareTo(Object o) {
			// Compares the other entry's count to this one, which reverses the natural order. For
			// counts of 12 and 5, Entry(12).compareTo(Entry(5)) evaluates 5.compareTo(12), which
			// is -1, so the entry with 12 sorts first.
			return ((Entry) o).count.compareTo(count);
		}

		public Integer getCount() {
			return count;
		}

		public String getSpaceKey() {
			return spaceKey;
		}
	}
}
