/*
 * Adds nothing to ViewPageAction; it runs the inherited behavior unchanged as a separate class.
 */
package com.bravelix.contentflow.actions;

@SuppressWarnings("serial")
public class SafeViewPageAction extends ViewPageAction {
}
