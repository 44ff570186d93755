// Stand-in for the host program's API (not the real host): translated texts.
package com.atlassian.confluence.util.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * Texts from properties resources on the classpath; an unknown key gives the key itself.
 */
public class I18NBean {
	private final Properties texts = new Properties();

	/** Loads baseName + ".properties" (UTF-8), e.g. "i18n/contentflow". */
	public void addResourceBundle(String baseName) {
		String resource = baseName.replace('.', '/') + ".properties";
		try (InputStream in = getClass().getClassLoader().getResourceAsStream(resource)) {
			if (in == null) {
				throw new IllegalArgumentException("No resource " + resource);
			}
			texts.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The text of the key. */
	public String getText(String key) {
		return getText(key, null);
	}

	/** The text of the key with {0}-style arguments (MessageFormat, only when there are arguments). */
	public String getText(String key, Object[] args) {
		String text = texts.getProperty(key, key);
		return args == null || args.length == 0 ? text : MessageFormat.format(text, args);
	}
}
