/*
 * Finds UserDelegateAO rows from either side of a delegation: by the user who delegates or by the
 * user acting as delegate. Both lookups match on the key from Confluence.getUserKeyString and
 * return an empty array for a null user.
 */
package com.bravelix.contentflow.model.query;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.user.ConfluenceUser;
import com.bravelix.contentflow.model.ao.UserDelegateAO;
import com.bravelix.core.ao.AbstractQuery;
import com.bravelix.core.confluence.Confluence;

import net.java.ao.Query;

public class UserDelegateQuery extends AbstractQuery {

	// constructor
	public UserDelegateQuery(ActiveObjects activeObjects) {
		super(activeObjects);
	}

	// queries
	public UserDelegateAO[] getUserDelegatesForDelegatingUser(
		ConfluenceUser delegatingUser) {
		// Returning early means getUserKeyString is never called with a null user.
		if (delegatingUser == null) {
			return new UserDelegateAO[0];
		}
		Query query =
			Query.select().where("DELEGATING_USER_USER_KEY = ?",
				Confluence.getUserKeyString(delegatingUser));
		return runQuery(query);
	}

	public UserDelegateAO[] getUserDelegatesForDelegate(
		ConfluenceUser delegate) {
		if (delegate == null) {
			return new UserDelegateAO[0];
		}
		Query query =
			Query.select().where("DELEGATE_USER_KEY = ?",
				Confluence.getUserKeyString(delegate));
		return runQuery(query);
	}

	// run query method
	protected UserDelegateAO[] runQuery(Query query) {
		return query == null
			? new UserDelegateAO[0]
			: getActiveObjects().find(UserDelegateAO.class, query);
	}
}
