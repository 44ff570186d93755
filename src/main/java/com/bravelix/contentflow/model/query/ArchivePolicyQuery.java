/*
 * Finds archive policies through Active Objects. Its one finder matches a name while leaving out
 * the row with the given ID, and runQuery turns a null query into an empty array.
 */
package com.bravelix.contentflow.model.query;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.bravelix.contentflow.model.ao.ArchivePolicyAO;
import com.bravelix.core.ao.AbstractQuery;

import net.java.ao.Query;

public class ArchivePolicyQuery extends AbstractQuery {

  public ArchivePolicyQuery(ActiveObjects activeObjects) {
    super(activeObjects);
  }

  public ArchivePolicyAO[] getArchivePoliciesByNameExcludingID(String name, int excludeID) {
    // An empty result means no other policy has this exact name. The row whose ID equals excludeID
    // is never counted.
    Query query =
        Query.select()
            .where("ID != ? and NAME IS NOT NULL and NAME = ?", excludeID, name);
    return runQuery(query);
  }

  protected ArchivePolicyAO[] runQuery(Query query) {
    // A null query skips the database and yields an empty array.
    return (query == null)
        ? new ArchivePolicyAO[] {}
        : getActiveObjects().find(ArchivePolicyAO.class, query);
  }
}
