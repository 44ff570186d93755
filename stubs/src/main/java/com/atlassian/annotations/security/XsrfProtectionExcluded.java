// Stand-in for the host program's API (not the real host): security marker annotation.
package com.atlassian.annotations.security;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Security marker read by the host.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface XsrfProtectionExcluded {
}
