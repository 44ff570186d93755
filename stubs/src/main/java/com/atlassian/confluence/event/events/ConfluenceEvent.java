// Stand-in for the host program's API (not the real host): base of the wiki's events.
package com.atlassian.confluence.event.events;

/**
 * Base of the events the host publishes.
 */
public abstract class ConfluenceEvent {
}
