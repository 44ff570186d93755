// Stand-in for the host program's API (not the real host): the plug-in's database of entities.
package com.atlassian.activeobjects.external;

import net.java.ao.DBParam;
import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;
import net.java.ao.RawEntity;

/**
 * Access to the plug-in's entities.
 */
public interface ActiveObjects {
	/**
	 * Creates or updates the tables of the entity types.
	 */
	void migrate(Class<? extends RawEntity<?>>... entities);

	<T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params);

	<T extends RawEntity<K>, K> T get(Class<T> type, K key);

	<T extends RawEntity<K>, K> T[] find(Class<T> type);

	<T extends RawEntity<K>, K> T[] find(Class<T> type, Query query);

	<T extends RawEntity<K>, K> void stream(Class<T> type, Query query, EntityStreamCallback<T, K> callback);

	<K> int count(Class<? extends RawEntity<K>> type, Query query);

	void delete(RawEntity<?>... entities);
}
