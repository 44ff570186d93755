package com.bravelix.contentflow.model;

import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.json.jsonorg.JSONArray;
import com.atlassian.json.jsonorg.JSONObject;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixString;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ContentFlowUtils {
	final static public String PERMISSION_TYPE = "type";
	final static public String PERMISSION_USER_KEY = "user";
	final static public String PERMISSION_GROUP_NAME = "group";
	public static final String NOTIFICATION_KEY = "com.bravelix.contentflow.notification";

	/** Adds the page to the index queue for update */
	public static void addPageToIndexQueue(AbstractPage abstractPage) {
		Confluence.addAbstractPageToIndexQueueForUpdate(abstractPage, false);
	}

	/**
	 * Produces the JSON representation of the given Collection of ContentPermission objects.
	 */
	protected static String contentPermissionsJSON(Collection<ContentPermission> permissions) {
		// Each entry holds type, user key and group name. Whichever subject does not apply is
		// written as null.
		JSONArray permissionsJSON = new JSONArray();
		for (ContentPermission permission : permissions) {
			// Convert the individual ContentPermission objects into JSONObjects
			JSONObject permissionJSON = new JSONObject();
			permissionJSON.put(PERMISSION_TYPE, permission.getType());
			permissionJSON.put(PERMISSION_USER_KEY, permission.isUserPermission()
				? permission.getUserSubject().getKey().getStringValue()
				: null);
			permissionJSON.put(PERMISSION_GROUP_NAME, permission.isGroupPermission()
				? permission.getGroupName()
				: null);
			// Add it to the array
			permissionsJSON.put(permissionJSON);
		}
		return permissionsJSON.toString();
	}

	/**
	 * Sets the content Edit permissions on the given page.
	 * If permissionSet is null, an Open permissions set is created.
	 */
	public static void setEditPermissions(AbstractPage abstractPage, ContentPermissionSet permissionSet) {
		if (permissionSet == null) {
			// A null set becomes an empty edit set for the page, so an empty list of edit
			// permissions is applied.
			permissionSet = getOpenEditPermissions(abstractPage);
		}
		// getAllExcept with an empty exclusion list yields every permission in the set.
		Confluence.setContentPermissions(permissionSet.getAllExcept(Collections.EMPTY_LIST), abstractPage, ContentPermission.EDIT_PERMISSION);
	}

	/**
	 * Sets the content View permissions on the given page.
	 * If permissionSet is null, an Open permissions set is created.
	 */
	public static void setViewPermissions(AbstractPage abstractPage, ContentPermissionSet permissionSet) {
		if (permissionSet == null) {
			// A null set becomes an empty view set for the page, so an empty list of view
			// permissions is applied.
			permissionSet = getOpenViewPermissions(abstractPage);
		}
		Confluence.setContentPermissions(permissionSet.getAllExcept(Collections.EMPTY_LIST), abstractPage, ContentPermission.VIEW_PERMISSION);
	}

	/**
	 * Create a Collection of ContentPermissions based on the JSON permissions string.
	 */
	public static Collection<ContentPermission> getContentPermissionsFromJSON(String permissionsJSON) {
		// Create a Set for return value
		Set<ContentPermission> contentPermissions = new HashSet<>();
		try {
			// Make a JSON array out of String parameter
			JSONArray permissionsArray = new JSONArray(permissionsJSON);
			for (JSONObject json : permissionsArray.objects()) {
				// Get the component parts of the JSON
				String type = json.getString(PERMISSION_TYPE);
				String userKey = jsonHasKeyNotNull(json, PERMISSION_USER_KEY) ? json.getString(PERMISSION_USER_KEY) : null;
				String groupName = jsonHasKeyNotNull(json, PERMISSION_GROUP_NAME) ? json.getString(PERMISSION_GROUP_NAME) : null;

				// Create a new ContentPermission
				ContentPermission permission;
				// A set user key takes precedence. Otherwise a group permission is built, even
				// when the group name is empty.
				if (BravelixString.isSet(userKey)) {
					ConfluenceUser user = Confluence.getConfluenceUserByUserKey(userKey);
					permission = ContentPermission.createUserPermission(type, user);
				} else {
					permission = ContentPermission.createGroupPermission(type, groupName);
				}
				contentPermissions.add(permission);
			}
		} catch (Exception ex) {
			BravelixLog.logError("Failed to parse permissions from string: " + permissionsJSON, ex);
		}
		return contentPermissions;
	}

	/** Returns an Edit ContentPermissionSet set to Open permissions.*/
	public static ContentPermissionSet getOpenEditPermissions(AbstractPage abstractPage) {
		return new ContentPermissionSet(ContentPermission.EDIT_PERMISSION, abstractPage);
	}

	/** Returns a View ContentPermissionSet set to Open permissions.*/
	public static ContentPermissionSet getOpenViewPermissions(AbstractPage abstractPage) {
		return new ContentPermissionSet(ContentPermission.VIEW_PERMISSION, abstractPage);
	}

	/**
	 * Returns true if the given JSON Object has a value for the given Key.
	 */
	public static boolean jsonHasKeyNotNull(JSONObject json, String key) {
		// The key must be present, and its string value must also be set.
		return json.has(key) && BravelixString.isSet(json.getString(key));
	}

	/**
	 * Encodes given ContentPermissionSet into a JSON String.
	 */
	protected static String toJSON(ContentPermissionSet permissionSet) {
		// Produces the format that getContentPermissionsFromJSON reads back.
		return contentPermissionsJSON(permissionSet.getAllExcept(Collections.EMPTY_LIST));
	}
}
