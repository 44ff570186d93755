// Stand-in for the host program's API (not the real host): an upgrade task of the plug-in's entities.
package com.atlassian.activeobjects.external;

/**
 * Brings the entities' data to a model version.
 */
public interface ActiveObjectsUpgradeTask {
	ModelVersion getModelVersion();

	void upgrade(ModelVersion currentVersion, ActiveObjects ao);
}
