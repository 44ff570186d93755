package com.bravelix.core.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A HashMap with sorted views and inversion.
 */
public class BravelixMap<K, V> extends HashMap<K, V> {

	public BravelixMap() {
	}

	public BravelixMap(Map<? extends K, ? extends V> map) {
		super(map);
	}

	/**
	 * The map with keys and values swapped; of equal values only one key survives.
	 */
	public BravelixMap<V, K> invert() {
		BravelixMap<V, K> inverted = new BravelixMap<V, K>();
		for (Map.Entry<K, V> entry : entrySet()) {
			inverted.put(entry.getValue(), entry.getKey());
		}
		return inverted;
	}

	/**
	 * The keys in ascending order.
	 */
	public BravelixList<K> sortedKeys() {
		BravelixList<K> keys = new BravelixList<K>(keySet());
		keys.sort(null);
		return keys;
	}

	/**
	 * The values in the order of their sorted keys; null values included.
	 */
	public BravelixList<V> sortedValues() {
		BravelixList<V> values = new BravelixList<V>(size());
		for (K key : sortedKeys()) {
			values.add(get(key));
		}
		return values;
	}
}
