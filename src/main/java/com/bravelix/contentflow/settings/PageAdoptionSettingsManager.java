/*
 * Records which adoption scopes each page belongs to and keeps the global list of scopes. The
 * global list is an Integer-to-name map stored under ADOPTION_SCOPES_KEY through the Bandana
 * manager, and it is seeded with four defaults when empty. A page's selection is a comma-separated
 * string of scope keys in its raw data. setAdoptedByList writes it, and getAdoptedByKeyList and
 * getAdoptedByMap read it back. Writes put the page in the index queue so the extractor's
 * adoptedBy field follows the change.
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
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixMap;
import com.bravelix.core.util.BravelixNumber;
import com.bravelix.core.util.BravelixString;

import java.util.List;

public class PageAdoptionSettingsManager extends AbstractStringSettingsManager {
	public static final String ADOPTED_BY_KEY = "com.bravelix.contentflows.page.metadata.page.adoption";
	public static final String ADOPTION_SCOPES_KEY="com.bravelix.contentflows.adoption.scopes";

	public static PageAdoptionSettingsManager singleton;

	private PageAdoptionSettingsManager() {
	}

	public static BravelixList<Integer> getAdoptedByKeyList(AbstractPage page) {
		BravelixList<Integer> keyList = new BravelixList<Integer>();
		// A stored value of "2,4" yields the key list [2, 4]. Each piece is converted by
		// BravelixNumber.parseInteger.
		for (String key : BravelixString.splitCommaSeparated(
				Confluence.getRawData(ADOPTED_BY_KEY, page))) {
			keyList.add(BravelixNumber.parseInteger(key));
		}
		return keyList;
	}

	public static BravelixMap<Integer, String> getAdoptedByMap(AbstractPage page) {
		BravelixMap<Integer, String> map = new BravelixMap<Integer, String>();
		BravelixMap<Integer, String> scopes = getManager().rawMap();
		for (Integer key : getAdoptedByKeyList(page)) {
			// Names come from the current scope map, so a renamed scope shows its new name on
			// pages saved before the rename.
			map.put(key, scopes.get(key));
		}
		return map;
	}

	/**
	 * Created on the first call and reused after that.
	 */
	public static PageAdoptionSettingsManager getManager() {
		if (null == singleton) {
			singleton = new PageAdoptionSettingsManager();
		}
		return singleton;
	}

	public static boolean isUsed(StringSetting adoptionScope) {
		if (null == adoptionScope) {
			return false;
		}
		CQLComposer composer = new CQLComposer();
		// The name search only narrows the candidates. A hit counts as use only when that page's
		// stored keys contain the scope's key.
		composer.setQueryString("adoptedBy:" + adoptionScope.description);
		PagingCQLSearcher searcher = new PagingCQLSearcher();
		int start = 0;
		// Only the first 10 results are checked, so a scope held only by pages beyond them is
		// reported as unused.
		int size = 10;
		searcher.search(composer.cql(), start, size);
		for (ContentEntityObject ceo : searcher.convertResults()) {
			if (ceo instanceof Page && getAdoptedByKeyList((Page)ceo).contains(adoptionScope.key)) {
				return true;
			}
		}
		return false;
	}

	public static void setAdoptedByList(AbstractPage page, List<Integer> adoptionList) {
		// A list of [2, 4] is stored as "2,4", the format that getAdoptedByKeyList splits.
		Confluence.saveRawData(ADOPTED_BY_KEY, 
				new BravelixList<Integer>(adoptionList).join(","), page);
		ContentFlowUtils.addPageToIndexQueue(page);
	}

	@Override
	protected BravelixMap<Integer, String> rawMap() {
		BravelixMap<Integer, String> map = ContentFlowBandanaManager.getMapEntry(null,
				ADOPTION_SCOPES_KEY);
		// When nothing is stored, the four default scopes under keys 1 to 4 are saved, so later
		// reads find them.
		if (map.isEmpty()) {
			map.put(1, "Engineering");
			map.put(2, "IT");
			map.put(3, "Marketing");
			map.put(4, "Sales");
			save(map);
		}
		return map;
	}
	
	@Override
	protected void save(BravelixMap<Integer, String> map) {
		ContentFlowBandanaManager.saveMapEntry(null, ADOPTION_SCOPES_KEY, map);
	}
}
