/*
 * Controls page-activity tracking per space through a stored number of history days.
 */
package com.bravelix.contentflow.settings;

import com.atlassian.confluence.spaces.Space;
import com.bravelix.contentflow.bandana.ContentFlowBandanaManager;

public class PageActivitySettings {

  public static boolean isPageActivityEnabled(Space space) {
    // Tracking is on only for a non-null space whose history days are above 0, so setting 0 turns
    // it off.
    return space != null
        && getHistoryDays(space) > 0;
  }

  public static Integer getHistoryDays(Space space) {
    return ContentFlowBandanaManager.getIntegerEntry(space, HISTORY_DAYS_KEY);
  }

  public static void setHistoryDays(Space space, Integer days) {
    ContentFlowBandanaManager.saveEntry(space, HISTORY_DAYS_KEY, days);
  }



  /**
   * HISTORY_DAYS_KEY is read by getHistoryDays and written by
   * setHistoryDays.
   */
  public static final String HISTORY_DAYS_KEY = "com.bravelix.contentflows.space.history.days";

}
