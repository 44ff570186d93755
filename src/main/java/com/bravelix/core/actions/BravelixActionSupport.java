package com.bravelix.core.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.json.parser.JSONObject;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

/**
 * Base action with a JSON answer, a result text for views and a url request parameter.
 */
public class BravelixActionSupport extends ConfluenceActionSupport {

	/** Result name whose answer is the JSON text of getJson(). */
	public static final String JSON = "json";

	protected String jsonText;
	protected String result;
	protected String url;

	/**
	 * The JSON text set by the last setJSON call.
	 */
	public String getJson() {
		return jsonText;
	}

	/**
	 * A result text for the view.
	 */
	public String getResult() {
		return result;
	}

	/**
	 * The url request parameter.
	 */
	public String getUrl() {
		return url;
	}

	/**
	 * Keeps the JSON as the answer; returns the result name "json".
	 */
	public String setJSONResult(JSONObject json) {
		return setJSONText(json.toString());
	}

	protected String setJSONText(String jsonText) {
		this.jsonText = jsonText;
		return JSON;
	}

	/**
	 * Sets the result text for the view.
	 */
	public void setResult(String result) {
		this.result = result;
	}

	@StrutsParameter
	public void setUrl(String url) {
		this.url = url;
	}
}
