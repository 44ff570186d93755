// Stand-in for the host program's API (not the real host): JSON object over org.json.
package com.atlassian.json.jsonorg;

/**
 * A JSON object; nested objects and arrays are views of the same data.
 */
public class JSONObject {

	final org.json.JSONObject json;

	public JSONObject() {
		this(new org.json.JSONObject());
	}

	public JSONObject(String text) {
		this(new org.json.JSONObject(text));
	}

	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	public boolean getBoolean(String key) {
		return json.getBoolean(key);
	}

	public int getInt(String key) {
		return json.getInt(key);
	}

	public JSONArray getJSONArray(String key) {
		return new JSONArray(json.getJSONArray(key));
	}

	public long getLong(String key) {
		return json.getLong(key);
	}

	/**
	 * The value as text, whatever its JSON type; null for a missing key or JSON null.
	 */
	public String getString(String key) {
		Object value = json.opt(key);
		return value == null || org.json.JSONObject.NULL.equals(value) ? null : value.toString();
	}

	public boolean has(String key) {
		return json.has(key);
	}

	/**
	 * Sets the value; a null value removes the key.
	 */
	public JSONObject put(String key, Object value) {
		json.put(key, JSONArray.unwrap(value));
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
