// Stand-in for the host program's API (not the real host): starts the plug-in as the host would and runs a script of commands.
package host;

import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.atlassian.confluence.content.render.xhtml.DefaultConversionContext;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.macro.Macro;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.plugin.descriptor.web.DefaultWebInterfaceContext;
import com.atlassian.confluence.plugin.descriptor.web.conditions.BaseConfluenceCondition;
import com.atlassian.confluence.plugins.index.api.Extractor2;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.api.upgrade.PluginUpgradeTask;
import com.atlassian.scheduler.JobRunner;
import com.atlassian.scheduler.JobRunnerRequest;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.xwork.HttpMethod;
import com.atlassian.xwork.PermittedMethods;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.struts2.interceptor.parameter.StrutsParameter;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.support.GenericBeanDefinition;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Starts a fresh host with the plug-in from its descriptor and runs script commands, printing what
 * each gives back.
 */
public class HostRunner {
	/** The host components, by the names the plug-in and Spring know them. */
	private static final String[] COMPONENTS = { "pageManager", "spaceManager", "userAccessor", "permissionManager",
			"spacePermissionManager", "labelManager", "contentPropertyManager", "bandanaManager", "cacheManager",
			"eventPublisher", "i18NBean", "settingsManager", "cqlSearchService", "searchIndex",
			"localNotificationService", "pluginLicenseManager", "activeObjects", "transactionTemplate", "mailSink",
			"notificationsSender", "dataSourceFactory", "xhtmlContent" };

	private final StringBuilder out = new StringBuilder();
	private final HostCommands commands = new HostCommands(this);
	private Element plugin;
	private AnnotationConfigApplicationContext spring;

	/**
	 * Runs the script file named by the first argument.
	 */
	public static void main(String[] args) throws Exception {
		System.out.print(run(Files.readString(Path.of(args[0]))));
	}

	/**
	 * Starts a fresh host, runs the script and returns what it printed.
	 */
	public static String run(String script) {
		HostRunner runner = new HostRunner();
		try {
			runner.start();
			for (String line : script.split("\r?\n")) {
				line = line.trim();
				if (!line.isEmpty() && !line.startsWith("#")) {
					runner.print("> " + line);
					runner.command(line);
				}
			}
		} catch (Exception e) {
			runner.print("error: " + e);
		} finally {
			if (runner.spring != null) {
				runner.spring.close();
			}
			ServletContextThreadLocal.setRequest(null);
		}
		return runner.out.toString();
	}

	void print(Object line) {
		out.append(line).append('\n');
	}

	/**
	 * Prints rendered HTML without its blank lines.
	 */
	private void printHtml(String html) {
		print(html.replaceAll("(?m)^\\s*\\n", "").stripTrailing());
	}

	/**
	 * Does the host's part of starting the plug-in.
	 */
	private void start() throws Exception {
		System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
		Host.start();
		HostActiveObjects ao = new HostActiveObjects();
		ContainerManager.registerComponent("activeObjects", ao);
		// The template calls the callback directly, with no transaction around it, so work done
		// before an exception is not rolled back; SAL's TransactionTemplate runs the callback
		// inside a transaction.
		ContainerManager.registerComponent("transactionTemplate", new TransactionTemplate() {
			public <T> T execute(TransactionCallback<T> action) {
				return action.doInTransaction();
			}
		});
		plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(HostRunner.class.getClassLoader().getResourceAsStream("atlassian-plugin.xml")).getDocumentElement();
		for (Element resource : children(plugin, "resource")) {
			if ("i18n".equals(resource.getAttribute("type"))) {
				i18n().addResourceBundle(resource.getAttribute("location"));
			}
		}
		for (Element aoModule : children(plugin, "ao")) {
			List<Class> entities = new ArrayList<>();
			for (Element entity : children(aoModule, "entity")) {
				entities.add(Class.forName(entity.getTextContent().trim()));
			}
			ao.migrate(entities.toArray(new Class[0]));
			List<ActiveObjectsUpgradeTask> tasks = new ArrayList<>();
			for (Element task : children(aoModule, "upgradeTask")) {
				tasks.add((ActiveObjectsUpgradeTask) Class.forName(task.getTextContent().trim()).getConstructor().newInstance());
			}
			tasks.sort(Comparator.comparing(ActiveObjectsUpgradeTask::getModelVersion));
			ModelVersion current = ModelVersion.valueOf("0");
			for (ActiveObjectsUpgradeTask task : tasks) {
				task.upgrade(current, ao);
				current = task.getModelVersion();
			}
		}
		spring = new AnnotationConfigApplicationContext();
		for (String name : COMPONENTS) {
			spring.getBeanFactory().registerSingleton(name, ContainerManager.getComponent(name));
		}
		spring.getBeanFactory().registerAlias("localNotificationService", "notificationService");
		for (Element component : children(plugin, "component")) {
			GenericBeanDefinition bean = new GenericBeanDefinition();
			bean.setBeanClassName(component.getAttribute("class"));
			bean.setAutowireMode(AutowireCapableBeanFactory.AUTOWIRE_BY_NAME);
			spring.registerBeanDefinition(component.getAttribute("key"), bean);
		}
		spring.scan("com.bravelix");
		spring.refresh();
		List<PluginUpgradeTask> upgrades = new ArrayList<>(spring.getBeansOfType(PluginUpgradeTask.class).values());
		upgrades.sort(Comparator.comparingInt(PluginUpgradeTask::getBuildNumber));
		for (PluginUpgradeTask upgrade : upgrades) {
			try {
				upgrade.doUpgrade();
			} catch (Exception e) {
				print("error: upgrade task " + upgrade.getShortDescription() + " failed: " + e);
			}
		}
		for (Element extractor : children(plugin, "extractor2")) {
			((SearchIndex) Host.get("searchIndex")).addExtractor((Extractor2) create(extractor.getAttribute("class")));
		}
	}

	/**
	 * Creates a plug-in object as the host does: constructor injection, then setters by name.
	 */
	private Object create(String className) throws ClassNotFoundException {
		return spring.getAutowireCapableBeanFactory().createBean(Class.forName(className),
				AutowireCapableBeanFactory.AUTOWIRE_BY_NAME, false);
	}

	/**
	 * The element children of a descriptor element with the tag.
	 */
	private static List<Element> children(Element parent, String tag) {
		List<Element> list = new ArrayList<>();
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && tag.equals(node.getNodeName())) {
				list.add((Element) node);
			}
		}
		return list;
	}

	/**
	 * Runs one script line.
	 */
	private void command(String line) {
		List<String> words = new ArrayList<>();
		Map<String, String> options = new LinkedHashMap<>();
		Map<String, List<String>> parameters = new LinkedHashMap<>();
		for (String[] token : tokens(line)) {
			if (token[0] == null) {
				words.add(token[1]);
			} else {
				options.put(token[0], token[1]);
				parameters.computeIfAbsent(token[0], k -> new ArrayList<>()).add(token[1]);
			}
		}
		commands.becomeCurrentUser();
		try {
			String name = words.remove(0);
			switch (name) {
			case "GET":
			case "POST":
				request(name, words.get(0), parameters);
				break;
			case "macro":
				macro(words.get(0), options);
				break;
			case "items":
				parameters.remove("page");
				ServletContextThreadLocal.setRequest(HostHttp.request("/pages/viewpage.action", parameters));
				items(options.get("page"));
				break;
			case "job":
				job(words.get(0));
				break;
			default:
				if (!commands.run(name, words, options)) {
					print("error: unknown command " + name);
				}
			}
		} catch (Exception e) {
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			print("error: " + (cause instanceof IllegalArgumentException ? cause.getMessage() : cause));
		} finally {
			ServletContextThreadLocal.setRequest(null);
		}
	}

	/**
	 * Splits a line at blanks outside quotes; each token is {key or null, value}.
	 */
	private static List<String[]> tokens(String line) {
		List<String[]> tokens = new ArrayList<>();
		StringBuilder token = null;
		boolean quoted = false;
		boolean startsQuoted = false;
		for (int i = 0; i <= line.length(); i++) {
			char c = i < line.length() ? line.charAt(i) : ' ';
			if (!quoted && Character.isWhitespace(c)) {
				if (token != null) {
					String text = token.toString();
					boolean named = !startsQuoted && text.matches("(?s)[A-Za-z][\\w.\\-]*=.*");
					tokens.add(named ? text.split("=", 2) : new String[] { null, text });
					token = null;
				}
				continue;
			}
			if (token == null) {
				token = new StringBuilder();
				startsQuoted = c == '"';
			}
			if (c == '"') {
				quoted = !quoted;
			} else if (c == '\\' && quoted && i + 1 < line.length()) {
				token.append(line.charAt(++i));
			} else {
				token.append(c);
			}
		}
		return tokens;
	}

	/**
	 * An HTTP request: the servlet filters see it first, then the action of the descriptor runs.
	 */
	private void request(String method, String url, Map<String, List<String>> parameters) throws Exception {
		String path = url;
		int query = url.indexOf('?');
		if (query >= 0) {
			path = url.substring(0, query);
			Map<String, List<String>> all = new LinkedHashMap<>();
			for (String pair : url.substring(query + 1).split("&")) {
				String[] kv = pair.split("=", 2);
				all.computeIfAbsent(decode(kv[0]), k -> new ArrayList<>()).add(kv.length > 1 ? decode(kv[1]) : "");
			}
			parameters.forEach((k, v) -> all.computeIfAbsent(k, x -> new ArrayList<>()).addAll(v));
			parameters = all;
		}
		HttpServletRequest request = HostHttp.request(path, parameters);
		ServletContextThreadLocal.setRequest(request);
		String[] redirect = new String[1];
		HttpServletResponse response = HostHttp.response(redirect);
		List<Filter> filters = new ArrayList<>();
		for (Element module : children(plugin, "servlet-filter")) {
			for (Element pattern : children(module, "url-pattern")) {
				if (matches(pattern.getTextContent().trim(), path)) {
					Filter filter = (Filter) create(module.getAttribute("class"));
					// Every request creates and initializes new filter instances, passes init a
					// null FilterConfig and never calls destroy; a servlet container creates one
					// instance per filter, initializes it once with a FilterConfig and reuses it
					// across requests.
					filter.init(null);
					filters.add(filter);
					break;
				}
			}
		}
		boolean[] reached = new boolean[1];
		FilterChain chain = new FilterChain() {
			private int next;

			public void doFilter(ServletRequest req, ServletResponse res) throws IOException, ServletException {
				if (next < filters.size()) {
					filters.get(next++).doFilter(req, res, this);
				} else {
					reached[0] = true;
				}
			}
		};
		chain.doFilter(request, response);
		// A redirect skips the action even when the filter went on down the chain, while a servlet
		// container would still run the target once the chain reaches it.
		if (redirect[0] != null) {
			print("redirect: " + redirect[0]);
		} else if (reached[0]) {
			action(method, path, request);
		}
	}

	private static String decode(String text) {
		return URLDecoder.decode(text, StandardCharsets.UTF_8);
	}

	/**
	 * Whether a servlet url-pattern (exact or "/prefix/*") matches the path.
	 */
	private static boolean matches(String pattern, String path) {
		// Unlike the servlet url-pattern rules, an exact pattern such as "/a" here also matches
		// "/a/b", and an extension pattern such as "*.action" never matches, since no path equals
		// or starts with it.
		String prefix = pattern.replaceFirst("/\\*$", "");
		return path.equals(prefix) || path.startsWith(prefix + "/");
	}

	/**
	 * Runs the descriptor's action for the path and prints its result.
	 */
	private void action(String method, String path, HttpServletRequest request) throws Exception {
		int slash = path.lastIndexOf('/');
		String namespace = path.substring(0, slash);
		String name = path.substring(slash + 1).replaceFirst("\\.action$", "");
		Element config = null;
		for (Element xwork : children(plugin, "xwork")) {
			for (Element pack : children(xwork, "package")) {
				if (namespace.equals(pack.getAttribute("namespace"))) {
					for (Element candidate : children(pack, "action")) {
						if (name.equals(candidate.getAttribute("name"))) {
							config = candidate;
						}
					}
				}
			}
		}
		if (config == null) {
			print("error: no action " + path);
			return;
		}
		ConfluenceActionSupport action = (ConfluenceActionSupport) create(config.getAttribute("class"));
		Method entry = action.getClass().getMethod(config.getAttribute("method"));
		PermittedMethods permitted = entry.getAnnotation(PermittedMethods.class);
		if (permitted != null && !Arrays.asList(permitted.value()).contains(HttpMethod.valueOf(method))) {
			print("error: " + method + " not permitted for " + path);
			return;
		}
		setParameters(action, request.getParameterMap());
		if (!action.isPermitted()) {
			print("error: not permitted " + path);
			return;
		}
		String result = ConfluenceActionSupport.INPUT;
		if (!action.hasActionErrors()) {
			action.validate();
		}
		if (!action.hasActionErrors()) {
			result = (String) entry.invoke(action);
		}
		print("result: " + result);
		for (String error : action.getActionErrors()) {
			print("action error: " + error);
		}
		for (Element view : children(config, "result")) {
			if (view.getAttribute("name").equals(result)) {
				if ("json".equals(view.getAttribute("type"))) {
					print(action.getClass().getMethod("getJson").invoke(action));
				} else {
					printHtml(VelocityUtils.getRenderedTemplate(view.getTextContent().trim(), velocityContext(action)));
				}
			}
		}
	}

	/**
	 * Sets the request parameters through the action's @StrutsParameter setters, converted to the
	 * setter's type; a value that does not convert is an action error.
	 */
	private void setParameters(ConfluenceActionSupport action, Map<String, String[]> parameters) throws Exception {
		for (Map.Entry<String, String[]> parameter : parameters.entrySet()) {
			String setter = "set" + Character.toUpperCase(parameter.getKey().charAt(0)) + parameter.getKey().substring(1);
			for (Method method : action.getClass().getMethods()) {
				if (method.getName().equals(setter) && method.getParameterCount() == 1
						&& method.isAnnotationPresent(StrutsParameter.class)) {
					try {
						method.invoke(action, convert(parameter.getValue(), method.getGenericParameterTypes()[0]));
					} catch (IllegalArgumentException e) {
						// NumberFormatException is an IllegalArgumentException, so a number that
						// does not parse lands here; Struts records such conversion failures with
						// this same message as a field error, not as an action error.
						action.addActionError("Invalid field value for field \"" + parameter.getKey() + "\".");
					}
					break;
				}
			}
		}
	}

	private static Object convert(String[] values, Type type) {
		if (type instanceof ParameterizedType) {
			List<Object> list = new ArrayList<>();
			for (String value : values) {
				list.add(convert(new String[] { value }, ((ParameterizedType) type).getActualTypeArguments()[0]));
			}
			return list;
		}
		String value = values[0];
		if (type == int.class || type == Integer.class) {
			return value.isEmpty() && type == Integer.class ? null : Integer.valueOf(value.trim());
		}
		if (type == long.class || type == Long.class) {
			return value.isEmpty() && type == Long.class ? null : Long.valueOf(value.trim());
		}
		if (type == boolean.class) {
			return Boolean.valueOf(value.trim());
		}
		return value;
	}

	private static I18NBean i18n() {
		return (I18NBean) Host.get("i18NBean");
	}

	/**
	 * The action, the i18n bean and the plug-in's velocity-context items (its components).
	 */
	private Map<String, Object> velocityContext(Object action) throws ClassNotFoundException {
		Map<String, Object> context = new HashMap<>();
		context.put("action", action);
		context.put("i18n", i18n());
		for (Element item : children(plugin, "velocity-context-item")) {
			context.put(item.getAttribute("context-key"), spring.getBean(Class.forName(item.getAttribute("class"))));
		}
		return context;
	}

	/**
	 * Prints the web items whose conditions hold for the page and the current user, with their
	 * labels and links.
	 */
	private void items(String pageId) throws Exception {
		AbstractPage page = commands.page(pageId, false);
		DefaultWebInterfaceContext context = new DefaultWebInterfaceContext();
		context.setPage(page);
		VelocityContext velocity = new VelocityContext();
		velocity.put("page", page);
		for (Element item : children(plugin, "web-item")) {
			boolean holds = true;
			for (Element condition : children(item, "condition")) {
				// The condition's init is never called and the item's invert attribute is not
				// read, so param elements and inversion in the descriptor have no effect here,
				// whereas the plug-in framework passes those params to init and honours invert.
				holds &= ((BaseConfluenceCondition) create(condition.getAttribute("class")))
						.shouldDisplay(Map.of("webInterfaceContext", context));
			}
			if (holds) {
				StringWriter link = new StringWriter();
				new VelocityEngine().evaluate(velocity, link, "link",
						children(item, "link").get(0).getTextContent().trim());
				print(item.getAttribute("key") + " \"" + i18n().getText(children(item, "label").get(0).getAttribute("key"))
						+ "\" " + link);
			}
		}
	}

	/**
	 * Runs the job of the descriptor's job-config with the job key (the JobRunner bean's name).
	 */
	private void job(String key) {
		for (Element config : children(plugin, "job-config")) {
			for (Element job : children(config, "job")) {
				if (key.equals(job.getAttribute("key"))) {
					((JobRunner) spring.getBean(key)).runJob(new JobRunnerRequest() {
					});
					print("job " + key + " done");
					return;
				}
			}
		}
		print("error: no job " + key);
	}

	/**
	 * Runs the descriptor's xhtml-macro for a page and prints its HTML.
	 */
	private void macro(String name, Map<String, String> options) throws Exception {
		for (Element module : children(plugin, "xhtml-macro")) {
			if (name.equals(module.getAttribute("name"))) {
				Map<String, String> parameters = new LinkedHashMap<>(options);
				parameters.remove("page");
				printHtml(((Macro) create(module.getAttribute("class"))).execute(parameters, "",
						new DefaultConversionContext(commands.page(options.get("page"), false).toPageContext())));
				return;
			}
		}
		print("error: no macro " + name);
	}
}
