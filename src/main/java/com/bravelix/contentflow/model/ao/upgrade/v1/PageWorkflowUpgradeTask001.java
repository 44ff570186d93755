/*
 * Active Objects upgrade task for model version 1. It migrates the page workflow table, then
 * visits every stored page workflow. Each one whose complete flag is true gets its status set to
 * COMPLETE and is saved on its own. Progress is printed to standard output between two divider
 * lines.
 */
package com.bravelix.contentflow.model.ao.upgrade.v1;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;

public class PageWorkflowUpgradeTask001 implements ActiveObjectsUpgradeTask {
  private static final String STATUS_COMPLETE = "COMPLETE";

  public ModelVersion getModelVersion() {
    return ModelVersion.valueOf("1");
  }

  public void upgrade(ModelVersion currentVersion, ActiveObjects ao) {
    // Migration runs first so the table matches the entity before any row is read or saved.
    ao.migrate(PageWorkflowAO.class);
    System.out.println("----------------------------------------------------------");
    for (PageWorkflowAO pageWorkflow : ao.find(PageWorkflowAO.class)) {
      System.out.println("-- PageWorkflow pageID: " + pageWorkflow.getPageId());
      System.out.println("-- PageWorkflow is Complete? " + pageWorkflow.isComplete());
      if (pageWorkflow.isComplete()) {
        System.out.println("-- UPDATING PageWorkflow to STATUS_COMPLETE ");
        pageWorkflow.setStatus(STATUS_COMPLETE);
        pageWorkflow.save();
      }
    }
    System.out.println("----------------------------------------------------------");
  }
}
