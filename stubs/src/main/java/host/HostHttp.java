// Stand-in for the host program's API (not the real host): the HTTP request and response of one runner request.
package host;

import java.lang.reflect.Proxy;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Builds a request holding parameters, and a response that records its redirect.
 */
public class HostHttp {
	/**
	 * A request for the path; the other members answer null (no cookies), false or 0.
	 */
	public static HttpServletRequest request(String path, Map<String, List<String>> parameters) {
		Map<String, String[]> map = new LinkedHashMap<>();
		parameters.forEach((key, values) -> map.put(key, values.toArray(new String[0])));
		return (HttpServletRequest) Proxy.newProxyInstance(HostHttp.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, m, args) -> {
					switch (m.getName()) {
					case "getRequestURI":
						return path;
					case "getParameter":
						return map.containsKey(args[0]) ? map.get(args[0])[0] : null;
					case "getParameterMap":
						return map;
					default:
						return nothing(m.getReturnType());
					}
				});
	}

	/**
	 * A response that keeps the redirect location in redirect[0].
	 */
	public static HttpServletResponse response(String[] redirect) {
		return (HttpServletResponse) Proxy.newProxyInstance(HostHttp.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, m, args) -> {
					if (m.getName().equals("sendRedirect")) {
						redirect[0] = (String) args[0];
					}
					return nothing(m.getReturnType());
				});
	}

	private static Object nothing(Class<?> type) {
		return type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : null;
	}
}
