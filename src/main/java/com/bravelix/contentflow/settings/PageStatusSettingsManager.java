/*
 * Keeps the global list of page statuses and the single status chosen for each page. The list is
 * an Integer-to-name map stored under PAGE_STATUSES_KEY and seeded with three defaults when empty.
 * Each page stores its status key as text in raw data under STATUS_KEY, and getStatus resolves
 * that key back through the shared manager. setStatus also puts the page in the index queue.
 */
package com.bravelix.contentflow.settings;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.bravelix.contentflow.bandana.ContentFlowBandanaManager;
import com.bravelix.contentflow.model.ContentFlowUtils;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.search.CQLComposer;
import com.bravelix.core.search.PagingCQLSearcher;
import com.bravelix.core.util.BravelixMap;
import com.bravelix.core.util.BravelixNumber;

public class PageStatusSettingsManager extends AbstractStringSettingsManager {
	public static final String STATUS_KEY = "com.bravelix.contentflows.page.metadata.status";
	public static final String PAGE_STATUSES_KEY = "com.bravelix.contentflows.page.statuses";
	
	public static PageStatusSettingsManager singleton;
	
	private PageStatusSettingsManager() {
	}
		
	public static PageStatusSettingsManager getManager() {
		if (null == singleton) {
			singleton = new PageStatusSettingsManager();
		}
		return singleton;
	}

	public static boolean isUsed(StringSetting status) {
		if (null == status) {
			return false;
		}
		CQLComposer composer = new CQLComposer();
		// The status name finds candidate pages. Each hit is then confirmed by comparing its own
		// resolved status with equals.
		composer.setQueryString("status:" + status.description);
		PagingCQLSearcher searcher = new PagingCQLSearcher();
		int start = 0;
		// Only the first 10 search results are examined.
		int size = 10;
		searcher.search(composer.cql(), start, size);
		for (ContentEntityObject ceo : searcher.convertResults()) {
			if (ceo instanceof Page) {
				StringSetting pageStatus = getStatus((Page)ceo);
				if (pageStatus != null && status.equals(pageStatus)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected BravelixMap<Integer, String> rawMap() {
		BravelixMap<Integer, String> map = ContentFlowBandanaManager.getMapEntry(null,
				PAGE_STATUSES_KEY);
		// Draft, Active and Deprecated are seeded under keys 1 to 3 and persisted when nothing is
		// stored.
		if (map.isEmpty()) {
			map.put(1, "Draft");
			map.put(2, "Active");
			map.put(3, "Deprecated");
			save(map);
		}
		return map;
	}

	@Override
	protected void save(BravelixMap<Integer, String> map) {
		ContentFlowBandanaManager.saveMapEntry(null, PAGE_STATUSES_KEY, map);
	}

	public static StringSetting getStatus(AbstractPage page) {
		// The stored text, such as "2", is parsed to an Integer and looked up in the shared
		// manager's settings.
		return getManager().getStringSetting(
				BravelixNumber.parseInteger(
						Confluence.getRawData(STATUS_KEY, page)));
	}

	public static void setStatus(AbstractPage page, Integer statusKey) {
		Confluence.saveRawData(STATUS_KEY, 
				statusKey == null ? null : statusKey.toString(), page);
		ContentFlowUtils.addPageToIndexQueue(page);		
	}
}
