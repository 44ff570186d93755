/*
 * Lists three approval states: approved, rejected and reset.
 */
package com.bravelix.contentflow.model;

public enum ApprovalStatus {
	APPROVED, REJECTED, RESET;
}
