/*
 * Status values saved as strings on a scheduled page record.
 */
package com.bravelix.contentflow.model;

public enum ScheduledPageStatus {
	SCHEDULED, RELEASED, HIDDEN
}
