// Stand-in for the host program's API (not the real host): marks an injected host component.
package com.atlassian.plugin.spring.scanner.annotation.imports;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a constructor parameter filled with a host component.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfluenceImport {
}
