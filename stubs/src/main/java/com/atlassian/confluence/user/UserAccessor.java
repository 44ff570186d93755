// Stand-in for the host program's API (not the real host): users and groups.
package com.atlassian.confluence.user;

import com.atlassian.sal.api.user.UserKey;
import com.atlassian.user.Group;
import com.atlassian.user.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Users, groups and memberships. Every user is in USERS; host administrators are in ADMINISTRATORS.
 */
public class UserAccessor {
	public static final String USERS = "users";
	public static final String ADMINISTRATORS = "administrators";

	private final Map<String, ConfluenceUser> users = new LinkedHashMap<>();
	private final Map<String, Group> groups = new LinkedHashMap<>();
	private final Map<String, Set<ConfluenceUser>> members = new HashMap<>();

	/** Creates a user with the key "key-" + name and adds it to USERS. */
	public ConfluenceUser createUser(String name, String fullName, String email) {
		ConfluenceUser user = new ConfluenceUser(name, new UserKey("key-" + name), fullName, email);
		users.put(name, user);
		addMembership(USERS, user);
		return user;
	}

	/** The user with the name, or null. */
	public ConfluenceUser getUserByName(String name) {
		return users.get(name);
	}

	/** The user with the key, or null. */
	public ConfluenceUser getUserByKey(UserKey key) {
		return users.values().stream().filter(user -> user.getKey().equals(key)).findFirst().orElse(null);
	}

	/** The group with the name, or null. */
	public Group getGroup(String name) {
		return groups.get(name);
	}

	/** Adds the user to the group, creating the group when missing. */
	public void addMembership(String groupName, ConfluenceUser user) {
		groups.computeIfAbsent(groupName, Group::new);
		members.computeIfAbsent(groupName, name -> new LinkedHashSet<>()).add(user);
	}

	/** True when the user is a member of the group. */
	public boolean hasMembership(String groupName, User user) {
		return members.getOrDefault(groupName, Collections.emptySet()).contains(user);
	}

	/** The members of the group, in the order they joined. */
	public List<ConfluenceUser> getMembers(String groupName) {
		return new ArrayList<>(members.getOrDefault(groupName, Collections.emptySet()));
	}

	/** The preferences of the user. */
	public ConfluenceUserPreferences getConfluenceUserPreferences(User user) {
		return new ConfluenceUserPreferences();
	}
}
