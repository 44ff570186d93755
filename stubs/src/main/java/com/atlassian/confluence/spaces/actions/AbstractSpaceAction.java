// Stand-in for the host program's API (not the real host): base of actions on one space.
package com.atlassian.confluence.spaces.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.spring.container.ContainerManager;

import org.apache.struts2.interceptor.parameter.StrutsParameter;

/**
 * An action on the space named by the key parameter.
 */
public class AbstractSpaceAction extends ConfluenceActionSupport {
	private String key;

	public String getKey() {
		return key;
	}

	@StrutsParameter
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * The space, or null when there is none with the key.
	 */
	public Space getSpace() {
		return key == null ? null : ((SpaceManager) ContainerManager.getComponent("spaceManager")).getSpace(key);
	}

	public String getSpaceKey() {
		return key;
	}
}
