/*
 * Scopes a workflow can have; Workflow stores the constant name as text and reads a blank value as
 * SPACE.
 */
package com.bravelix.contentflow.model;

public enum WorkflowVisibility {
    SPACE, GLOBAL, SPACE_CATEGORIES
}
