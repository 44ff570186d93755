// Stand-in for the host program's API (not the real host): an upgrade task the host runs when the plug-in starts.
package com.atlassian.sal.api.upgrade;

import com.atlassian.sal.api.message.Message;

import java.util.Collection;

/**
 * An upgrade task run once per build number.
 */
public interface PluginUpgradeTask {
	int getBuildNumber();

	String getShortDescription();

	Collection<Message> doUpgrade() throws Exception;

	String getPluginKey();
}
