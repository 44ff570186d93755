package com.bravelix.core.actions;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.json.jsonorg.JSONObject;

/**
 * Base action with the host's ActiveObjects, injected through setActiveObjects.
 */
public class ActiveObjectsActionSupport extends BravelixActionSupport {

	protected ActiveObjects activeObjects;

	/**
	 * The injected ActiveObjects.
	 */
	public ActiveObjects getActiveObjects() {
		return activeObjects;
	}

	public void setActiveObjects(ActiveObjects activeObjects) {
		this.activeObjects = activeObjects;
	}

	/**
	 * Answers {"error": message}; returns the result name "json".
	 */
	public String setJSONError(String message) {
		JSONObject json = new JSONObject();
		json.put("error", message);
		return setJSONSuccess(json);
	}

	/**
	 * Answers the JSON object as it is; returns the result name "json".
	 */
	public String setJSONSuccess(JSONObject json) {
		return setJSONText(json.toString());
	}
}
