/*
 * Declares no members, so its behavior is wholly that of AbstractGlobalAction.
 */
package com.bravelix.contentflow.actions;

public class SpaceActivityAdminAction extends AbstractGlobalAction {
}
