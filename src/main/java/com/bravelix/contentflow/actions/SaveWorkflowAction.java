/*
 * Takes a workflow template's form fields through Struts setters and, on save(), hands them with
 * the space key and ActiveObjects from ContentFlowActionSupport to Workflow.createWorkflow. Two
 * inputs are converted first: the visibility string becomes a WorkflowVisibility constant, and the
 * remove-permissions-user string becomes a boolean through BravelixBoolean. The setters must have
 * run before save() for the values to reach the workflow.
 */
package com.bravelix.contentflow.actions;

import com.bravelix.contentflow.model.Workflow;
import com.bravelix.contentflow.model.WorkflowVisibility;
import com.bravelix.core.util.BravelixBoolean;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

public class SaveWorkflowAction extends ContentFlowActionSupport {
	protected String name;

	public String getName() {
		return name;
	}

	protected String removePermissionsName;

	public String getRemovePermissionsName() {
		return removePermissionsName;
	}

	protected String removePermissionsUser;

	public String getRemovePermissionsUser() {
		return removePermissionsUser;
	}

	protected String spaceCategories;

	public String getSpaceCategories() {
		return spaceCategories;
	}

	protected String visibility;

	public String getVisibility() {
		return visibility;
	}

	public boolean isHandlingTemplate() {
		return true;
	}

	protected boolean publishing;

	public boolean isPublishing() {
		return publishing;
	}

	/**
	 * Derives the boolean passed to createWorkflow from the raw string parameter, which
	 * getRemovePermissionsUser still returns unchanged.
	 */
	public boolean isRemovePermissionsUser() {
		return BravelixBoolean.booleanValue(getRemovePermissionsUser());
	}

	public String save() {
		// WorkflowVisibility.valueOf needs the exact, case-sensitive constant name and throws on
		// any other string or on null, so a bad visibility value aborts the save before
		// createWorkflow runs.
		Workflow.createWorkflow(getActiveObjects(), getName(), isPublishing(),
				WorkflowVisibility.valueOf(getVisibility()),
				getRemovePermissionsName(), isRemovePermissionsUser(),
				getSpaceKey(), getSpaceCategories());
		return SUCCESS;
	}

	@StrutsParameter
	public void setName(String name) {
		this.name = name;
	}

	@StrutsParameter
	public void setPublishing(boolean publishing) {
		this.publishing = publishing;
	}

	@StrutsParameter
	public void setRemovePermissionsName(String removePermissionsName) {
		this.removePermissionsName = removePermissionsName;
	}

	@StrutsParameter
	public void setRemovePermissionsUser(String removePermissionsUser) {
		this.removePermissionsUser = removePermissionsUser;
	}

	@StrutsParameter
	public void setSpaceCategories(String spaceCategories) {
		this.spaceCategories = spaceCategories;
	}

	@StrutsParameter
	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}
}
