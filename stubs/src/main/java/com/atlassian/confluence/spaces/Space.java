// Stand-in for the host program's API (not the real host): a space.
package com.atlassian.confluence.spaces;

import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.user.ConfluenceUser;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A space: key, name, home page, administrators, categories and watchers.
 */
public class Space {
	private final String key;
	private final String name;
	private Page homePage;
	private final List<ConfluenceUser> administrators = new ArrayList<>();
	private final List<String> categories = new ArrayList<>();
	private final Set<ConfluenceUser> watchers = new LinkedHashSet<>();

	/** A space with the key and name. */
	public Space(String key, String name) {
		this.key = key;
		this.name = name;
	}

	/** The key. */
	public String getKey() {
		return key;
	}

	/** The name. */
	public String getName() {
		return name;
	}

	/** The home page, or null. */
	public Page getHomePage() {
		return homePage;
	}

	/** Sets the home page. */
	public void setHomePage(Page homePage) {
		this.homePage = homePage;
	}

	/** The space administrators (modifiable). */
	public List<ConfluenceUser> getAdministrators() {
		return administrators;
	}

	/** The category labels (modifiable). */
	public List<String> getCategories() {
		return categories;
	}

	/** The users who watch the space (modifiable). */
	public Set<ConfluenceUser> getWatchers() {
		return watchers;
	}

	@Override
	public String toString() {
		return name;
	}
}
