// Stand-in for the host program's API (not the real host): marks an injected host component.
package com.atlassian.plugin.spring.scanner.annotation.imports;

/**
 * Marks a constructor parameter filled with a host component.
 */
public @interface ComponentImport {
}
