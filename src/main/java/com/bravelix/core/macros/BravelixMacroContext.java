package com.bravelix.core.macros;

import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixBoolean;
import com.bravelix.core.util.BravelixString;

import java.util.HashMap;
import java.util.Map;

/**
 * What a macro renders with: its parameters, the page and space it sits in, and the values for
 * its template.
 */
public class BravelixMacroContext {

	protected Map<String, String> parameters;
	protected ConversionContext conversionContext;
	protected Map<String, Object> velocityContext = new HashMap<String, Object>();

	@SuppressWarnings("unchecked")
	public BravelixMacroContext(Map parameters, String body, ConversionContext conversionContext) {
		this.parameters = parameters;
		this.conversionContext = conversionContext;
	}

	/**
	 * True when the parameter is "true" or "on".
	 */
	public boolean booleanValue(String name) {
		return BravelixBoolean.booleanValue(parameters.get(name));
	}

	/**
	 * The page being rendered.
	 */
	public AbstractPage getPage() {
		return (AbstractPage) conversionContext.getEntity();
	}

	/**
	 * The space the macro is rendered in.
	 */
	public Space getSpace() {
		return Confluence.getSpace(getPage());
	}

	/**
	 * The values added for the template.
	 */
	public Map<String, Object> getVelocityContext() {
		return velocityContext;
	}

	/**
	 * The parameter, or defaultValue when unset.
	 */
	public String stringValue(String name, String defaultValue) {
		String value = parameters.get(name);
		return BravelixString.isSet(value) ? value : defaultValue;
	}

	/**
	 * Adds a value for the template.
	 */
	public void velocityContextAdd(String key, Object value) {
		velocityContext.put(key, value);
	}
}
