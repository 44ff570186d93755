// Stand-in for the host program's API (not the real host): the HTTP request of the current thread.
package com.atlassian.core.filters;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds the HTTP request being served by the current thread.
 */
public class ServletContextThreadLocal {
	private static final ThreadLocal<HttpServletRequest> REQUEST = new ThreadLocal<>();

	/**
	 * The current request, or null outside a request.
	 */
	public static HttpServletRequest getRequest() {
		return REQUEST.get();
	}

	/**
	 * Sets (or, with null, clears) the current request.
	 */
	public static void setRequest(HttpServletRequest request) {
		REQUEST.set(request);
	}
}
