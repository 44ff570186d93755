/*
 * Reads and writes the global switch for content flows, kept as a boolean entry that is stored
 * without a space.
 */
package com.bravelix.contentflow.settings;

import com.bravelix.contentflow.bandana.ContentFlowBandanaManager;

public class ContentFlowSettings {

  public static boolean isContentFlowsEnabledGlobally() {
    // Passing null as the space keeps a single entry that is not tied to any space.
    return ContentFlowBandanaManager.getBooleanEntry(null, SPACE_FLOWS_ENABLED_KEY);
  }

  public static void setContentFlowsEnabledGlobally(boolean enabled) {
    ContentFlowBandanaManager.saveEntry(null, SPACE_FLOWS_ENABLED_KEY, enabled);
  }



  /**
   * SPACE_FLOWS_ENABLED_KEY is read by isContentFlowsEnabledGlobally and
   * written by setContentFlowsEnabledGlobally.
   */
  public static final String SPACE_FLOWS_ENABLED_KEY = "com.bravelix.contentflows.space.enabled";

}
