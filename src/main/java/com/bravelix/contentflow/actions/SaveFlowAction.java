/*
 * Saves a workflow definition sent as a JSON string. It creates a new workflow when none is
 * loaded, and otherwise updates the loaded one with the parsed object.
 */
package com.bravelix.contentflow.actions;

import com.atlassian.json.jsonorg.JSONObject;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;
import com.bravelix.contentflow.model.Workflow;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

@SuppressWarnings({ "serial" })
public class SaveFlowAction extends ContentFlowActionSupport {

	protected String json;

	@Override
	@PermittedMethods({ HttpMethod.POST })
	public String execute() throws Exception {
		// A malformed or null string makes the JSONObject constructor throw before anything is
		// stored.
		JSONObject contentFlowJSON = new JSONObject(getJson());
		// A null workflow means create; otherwise the existing workflow is updated in place.
		if (getWorkflow() == null) {
			Workflow.createWorkflow(getActiveObjects(), contentFlowJSON);	
		} else {
			getWorkflow().update(getActiveObjects(), contentFlowJSON);
		}
		return SUCCESS;
	}

	public String getJson() {
		return json;
	}

	@StrutsParameter
	public void setJson(String json) {
		this.json = json;
	}

}
