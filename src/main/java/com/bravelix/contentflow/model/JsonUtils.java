/*
 * Reads JSONObject fields without failing on a null object or a missing key: getBoolean and
 * getLong read a value only when hasNotNull accepts it, and otherwise return false or null, while
 * getString checks only that the key is present.
 */
package com.bravelix.contentflow.model;

import com.atlassian.json.jsonorg.JSONObject;
import com.bravelix.core.util.BravelixString;

public class JsonUtils {
	/**
	 * The value is first read as a string, and it must pass BravelixString.isSet before the typed
	 * getters will read it.
	 */
	public static boolean hasNotNull(JSONObject jsonObject, String key) {
		return jsonObject != null
			&& jsonObject.has(key)
			&& BravelixString.isSet(jsonObject.getString(key));
	}

	public static Boolean getBoolean(JSONObject jsonObject, String key) {
		return hasNotNull(jsonObject, key) ? jsonObject.getBoolean(key) : false;
	}

	public static Long getLong(JSONObject jsonObject, String key) {
		return hasNotNull(jsonObject, key) ? jsonObject.getLong(key) : null;
	}

	public static String getString(JSONObject jsonObject, String key) {
		return jsonObject != null && jsonObject.has(key) ? jsonObject.getString(
			key) : null;
	}
}
