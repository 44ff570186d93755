// Stand-in for the host program's API (not the real host): the version number of the entities' model.
package com.atlassian.activeobjects.external;

/**
 * A model version, ordered by its number.
 */
public final class ModelVersion implements Comparable<ModelVersion> {
	private final int version;

	private ModelVersion(int version) {
		this.version = version;
	}

	/**
	 * Parses a version number such as "2".
	 */
	public static ModelVersion valueOf(String version) {
		return new ModelVersion(Integer.parseInt(version));
	}

	@Override
	public int compareTo(ModelVersion other) {
		return Integer.compare(version, other.version);
	}
}
