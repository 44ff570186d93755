// Stand-in for the host program's API (not the real host): delivers events to listeners.
package com.atlassian.event.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Calls each registered listener's @EventListener methods whose parameter type accepts the event.
 */
public class EventPublisher {
	private final List<Object> listeners = new ArrayList<>();

	/** Registers the listener (once). */
	public void register(Object listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** Delivers the event; a failing listener is reported on stderr and the others still run. */
	public void publish(Object event) {
		for (Object listener : new ArrayList<>(listeners)) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventListener.class) && method.getParameterCount() == 1
						&& method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (IllegalAccessException | InvocationTargetException e) {
						System.err.println("Event listener " + method + " failed:");
						(e.getCause() == null ? e : e.getCause()).printStackTrace();
					}
				}
			}
		}
	}
}
