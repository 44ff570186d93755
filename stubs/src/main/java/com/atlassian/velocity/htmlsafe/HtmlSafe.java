// Stand-in for the host program's API (not the real host): marks a method whose result is safe HTML.
package com.atlassian.velocity.htmlsafe;

/**
 * Marks a method returning HTML that views print without escaping.
 */
public @interface HtmlSafe {
}
