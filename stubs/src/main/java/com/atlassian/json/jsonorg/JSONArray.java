// Stand-in for the host program's API (not the real host): JSON array over org.json.
package com.atlassian.json.jsonorg;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON array; nested objects are views of the same data.
 */
public class JSONArray {

	final org.json.JSONArray array;

	public JSONArray() {
		this(new org.json.JSONArray());
	}

	public JSONArray(String text) {
		this(new org.json.JSONArray(text));
	}

	JSONArray(org.json.JSONArray array) {
		this.array = array;
	}

	static Object unwrap(Object value) {
		if (value instanceof JSONObject) {
			return ((JSONObject) value).json;
		}
		return value instanceof JSONArray ? ((JSONArray) value).array : value;
	}

	public JSONObject getJSONObject(int index) {
		return new JSONObject(array.getJSONObject(index));
	}

	public int length() {
		return array.length();
	}

	/**
	 * The elements as JSON objects.
	 */
	public Iterable<JSONObject> objects() {
		List<JSONObject> objects = new ArrayList<JSONObject>(length());
		for (int i = 0; i < length(); i++) {
			objects.add(getJSONObject(i));
		}
		return objects;
	}

	public JSONArray put(Object value) {
		array.put(unwrap(value));
		return this;
	}

	@Override
	public String toString() {
		return array.toString();
	}
}
