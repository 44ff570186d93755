/*
 * Declares an action with no members of its own, so all its behavior comes from
 * ContentFlowActionSupport.
 */
package com.bravelix.contentflow.actions;

/**
 * Silences the missing serialVersionUID warning, as none is declared here.
 */
@SuppressWarnings("serial")
public class ViewWorkflowAction extends ContentFlowActionSupport {
}
