/*
 * Static helpers that read, write and delete plugin settings in Confluence's Bandana key-value
 * store. A space picks that space's context, and a null space picks the global one. Every call
 * fetches the BandanaManager component from the container by name and resolves the context through
 * getBandanaContext, so callers pass only a space and a key. The typed getters convert whatever
 * object is stored and fall back to a fixed value when its type doesn't match. The savers remove
 * the key instead of storing null or unset strings.
 */
package com.bravelix.contentflow.bandana;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.setup.bandana.ConfluenceBandanaContext;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.spring.container.ContainerManager;
import com.bravelix.core.util.BravelixBoolean;
import com.bravelix.core.util.BravelixMap;
import com.bravelix.core.util.BravelixNumber;
import com.bravelix.core.util.BravelixString;

import java.util.HashMap;
import java.util.Map;

public class ContentFlowBandanaManager {
	public static final String SPACE_SETTINGS_KEY_ROOT =
		"com.bravelix.contentflow.configuration.space";
	public static final String GLOBAL_SETTINGS_KEY =
		"com.bravelix.contentflow.configuration.global";

	public static void deleteEntry(Space aSpace, String aKey) {
		getBandanaManager().removeValue(getBandanaContext(aSpace), aKey);
	}

	/**
	 * Inputs: null
	 * Outputs: ConfluenceBandanaContext.GLOBAL_CONTEXT
	 * 
	 */
	protected static ConfluenceBandanaContext getBandanaContext(Space aSpace) {
		// A non-null space gets its own context, so the same key can hold separate values per
		// space and globally.
		return (aSpace == null
			? ConfluenceBandanaContext.GLOBAL_CONTEXT
		: new ConfluenceBandanaContext(aSpace));
	}

	protected static BandanaManager getBandanaManager() {
		return (BandanaManager)ContainerManager.getComponent("bandanaManager");
	}

	public static boolean getBooleanEntry(Space aSpace, String aKey) {
		// In this overload a missing entry reads as true, not false.
		return getBooleanEntry(aSpace, aKey, true);
	}

	public static boolean getBooleanEntry(
		Space aSpace, String aKey, boolean defaultValue) {
		Object value = getEntry(aSpace, aKey);
		if (value == null) {
			return defaultValue;
		}
		if (value instanceof Boolean) {
			return ((Boolean)value);
		}
		else if (value instanceof String) {
			return BravelixBoolean.booleanValue((String)value);
		}
		// A stored value that is neither Boolean nor String reads as false even when defaultValue
		// is true. Only a missing value yields the default.
		return false;
	}

	public static Object getEntry(Space aSpace, String aKey) {
		return getBandanaManager().getValue(getBandanaContext(aSpace), aKey);
	}

	public static int getIntegerEntry(Space aSpace, String aKey) {
		Object value = getEntry(aSpace, aKey);
		if (value instanceof Integer) {
			return (Integer)value;
		}
		else if (value instanceof String) {
			return BravelixNumber.integerValue((String)value);
		}
		// A missing key, or a value of any other type, yields 0, which can't be told apart from a
		// stored zero.
		return 0;
	}

	@SuppressWarnings("unchecked")
	public static BravelixMap getMapEntry(Space aSpace, String aKey) {
		Object value = getEntry(aSpace, aKey);
		// Never returns null: a missing or non-Map value yields an empty BravelixMap.
		return value instanceof Map
			? new BravelixMap((Map<Object,Object>)value)
		: new BravelixMap();
	}

	public static String getStringEntry(Space aSpace, String aKey) {
		Object value = getEntry(aSpace, aKey);
		// Values of any other type, such as a Boolean saved by the boolean overload, read back as
		// null.
		return value instanceof String ? (String)value : null;
	}

	public static void saveEntry(Space aSpace, String aKey, boolean aBoolean) {
		// The boolean is autoboxed to Boolean, which getBooleanEntry returns directly on read.
		getBandanaManager().setValue(getBandanaContext(aSpace), aKey, aBoolean);
	}

	public static void saveEntry(Space aSpace, String aKey, Object aValue) {
		// A null value, or a string BravelixString.isSet rejects, removes the key instead of being
		// stored.
		if ((aValue == null)
			|| ((aValue instanceof String) && (!BravelixString.isSet((String)aValue)))) {
			deleteEntry(aSpace, aKey);
		}
		else {
			getBandanaManager().setValue(getBandanaContext(aSpace), aKey, aValue);
		}
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	public static void saveMapEntry(
		Space aSpace, String aKey, Map aValue) {
		if (aValue == null) {
			deleteEntry(aSpace, aKey);
		}
		else {
			// Whatever Map type the caller passes, a new HashMap holding its entries is stored, so
			// changes the caller makes to its own map afterwards don't affect that HashMap.
			getBandanaManager().setValue(getBandanaContext(aSpace), aKey,
				new HashMap<Object,Object>(aValue));
		}
	}
}
