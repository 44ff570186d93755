/*
 * Enumerates two permission groups: space administrators and workflow participants.
 */
package com.bravelix.contentflow.model;

public enum PermissionGroup {

	SPACE_ADMINISTRATORS, WORKFLOW_PARTICIPANTS;
}
