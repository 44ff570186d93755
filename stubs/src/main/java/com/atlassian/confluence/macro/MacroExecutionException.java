// Stand-in for the host program's API (not the real host): a macro failure.
package com.atlassian.confluence.macro;

/**
 * Thrown when a macro cannot render.
 */
public class MacroExecutionException extends Exception {
}
