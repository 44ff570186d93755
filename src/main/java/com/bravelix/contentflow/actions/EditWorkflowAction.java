/*
 * Adds only isEditing, fixed at true, for the views that render this action.
 */
package com.bravelix.contentflow.actions;

public class EditWorkflowAction extends ContentFlowActionSupport {
    /*********** Accessors ****************************************************/

    public boolean isEditing() {
        return true;
    }

}
