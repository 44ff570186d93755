// Stand-in for the host program's API (not the real host): marks a method whose result is safe HTML.
package com.atlassian.velocity.htmlsafe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a method returning HTML that views print without escaping.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface HtmlSafe {
}
