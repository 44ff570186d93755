// Stand-in for the host program's API (not the real host): security marker annotation.
package com.atlassian.annotations.security;

/**
 * Security marker read by the host.
 */
public @interface XsrfProtectionExcluded {
}
