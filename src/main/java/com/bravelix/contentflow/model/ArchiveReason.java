/*
 * Lists three archive reasons: manual, scheduled and expired.
 */
package com.bravelix.contentflow.model;

public enum ArchiveReason {

	MANUAL, SCHEDULED, EXPIRED

}
