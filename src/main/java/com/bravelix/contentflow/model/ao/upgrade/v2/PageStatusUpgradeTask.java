/*
 * Active Objects upgrade to model version 2 that links each approval step to a page status built
 * from its labels. After migrating both tables, it takes the first comma-separated label of every
 * approval step. If no status carries that label, it creates one whose name is the label humanized
 * and then titleized. It then reads the status back and stores it on the step. If that lookup
 * still finds nothing, it logs an error and leaves the step unchanged. A step whose first label is
 * not set is skipped.
 */
package com.bravelix.contentflow.model.ao.upgrade.v2;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.activeobjects.external.ActiveObjectsUpgradeTask;
import com.atlassian.activeobjects.external.ModelVersion;
import com.bravelix.contentflow.model.ao.ApprovalStepAO;
import com.bravelix.contentflow.model.ao.PageStatusAO;
import com.bravelix.core.log.BravelixLog;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixString;

import net.java.ao.Query;

public class PageStatusUpgradeTask implements ActiveObjectsUpgradeTask {

  public ModelVersion getModelVersion() {

    return ModelVersion.valueOf("2");
  }

  public void upgrade(ModelVersion currentVersion, ActiveObjects ao) {

    // Both tables are migrated before any find or create, so steps and statuses can be read and
    // linked in the loop below.
    ao.migrate(ApprovalStepAO.class);
    ao.migrate(PageStatusAO.class);

    BravelixLog.log("Begin: upgrade labels to statuses in approval steps...");

    for (ApprovalStepAO approvalStepAO : ao.find(ApprovalStepAO.class)) {
      BravelixList<String> labels = BravelixString.splitCommaSeparated(approvalStepAO.getLabels());
      String label = labels.first();

      if (BravelixString.isSet(label)) {
        // One query serves both the existence check and the refetch, and limit(1) means at most
        // one status is read per label.
        Query query = Query.select().limit(1).where("LABEL = ?", label);
        PageStatusAO[] pageStatusAOs = ao.find(PageStatusAO.class, query);
        if (pageStatusAOs.length == 0) {
          // Create a page status for the first label when none exists yet.
          String statusName = BravelixString.titleize(BravelixString.humanize(label));
          BravelixLog.log("Create status: " + statusName + " for label: " + label);
          PageStatusAO pageStatusAO = ao.create(PageStatusAO.class);
          pageStatusAO.setName(statusName);
          pageStatusAO.setLabel(label);
          pageStatusAO.save();
        }
        // Refetch, because a status may have been created above.
        pageStatusAOs = ao.find(PageStatusAO.class, query);
        PageStatusAO pageStatusAO = new BravelixList<>(pageStatusAOs).first();
        if (pageStatusAO == null) {
          BravelixLog.logError(
              "Couldn't find page status for label: "
                  + label
                  + " after creating it. This affects approval step id: "
                  + approvalStepAO.getID());
        } else {
          BravelixLog.log(
              "Updating approval step: "
                  + approvalStepAO.getID()
                  + " with page status: "
                  + pageStatusAO.getName());
          // The step now points to the status row, and save() writes that link. The labels field
          // itself is not changed.
          approvalStepAO.setPageStatusAO(pageStatusAO);
          approvalStepAO.save();
        }
      }
    }
    BravelixLog.log("Complete: upgrade labels to statuses in approval steps.");
  }
}
