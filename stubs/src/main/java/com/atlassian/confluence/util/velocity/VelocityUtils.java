// Stand-in for the host program's API (not the real host): renders Velocity templates from the classpath.
package com.atlassian.confluence.util.velocity;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * Renders classpath Velocity templates.
 */
public class VelocityUtils {
	private static VelocityEngine engine;

	private static synchronized VelocityEngine getEngine() {
		if (engine == null) {
			Properties properties = new Properties();
			properties.setProperty("resource.loaders", "classpath");
			properties.setProperty("resource.loader.classpath.class",
					"org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
			// The plug-in's templates use names such as $page-status.
			properties.setProperty("parser.allow_hyphen_in_identifiers", "true");
			engine = new VelocityEngine(properties);
			engine.init();
		}
		return engine;
	}

	/**
	 * Renders the template at the classpath path with the given context.
	 */
	public static String getRenderedTemplate(String templatePath, Map<String, Object> context) {
		StringWriter writer = new StringWriter();
		getEngine().getTemplate(templatePath.replaceFirst("^/", ""), "UTF-8")
				.merge(new VelocityContext(new HashMap<>(context)), writer);
		return writer.toString();
	}
}
