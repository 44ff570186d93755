// Stand-in for the host program's API (not the real host): HTTP methods an action method may permit.
package com.atlassian.xwork;

/**
 * HTTP request methods.
 */
public enum HttpMethod {
	GET, POST
}
