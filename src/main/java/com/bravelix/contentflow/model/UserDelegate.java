/*
 * Stores a delegation from one user to a delegate as a UserDelegateAO row, with each user held as
 * a user-key string. setUserDelegateForUser is the write path: it looks up the delegating user's
 * row and updates its delegate, or creates a row when there is none. Lookups from either side go
 * through UserDelegateQuery and take the first match. The getters turn the stored strings back
 * into users through Confluence.
 */
package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.user.UserKey;
import com.bravelix.contentflow.model.ao.UserDelegateAO;
import com.bravelix.contentflow.model.query.UserDelegateQuery;
import com.bravelix.core.ao.AbstractActiveObjectsModel;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixString;

@SuppressWarnings("unchecked")
public class UserDelegate extends AbstractActiveObjectsModel
{
	public static final String USER_DELEGATE_USER_KEY =
		"com.bravelix.contentflow.user.delegate.user.key";
	protected UserDelegateAO activeObject;

	protected UserDelegate(ActiveObjects activeObjects, UserDelegateAO activeObject)
	{
		super(activeObjects);
		setActiveObject(activeObject);
	}

	/**
	 * Sets both key strings on the new row and saves once.
	 */
	protected static UserDelegate create(ActiveObjects activeObjects,
		ConfluenceUser delegatingUser, ConfluenceUser delegate)
	{
		UserDelegateAO userDelegateAO =
			activeObjects.create(UserDelegateAO.class);
		UserDelegate userDelegate = new UserDelegate(activeObjects, userDelegateAO);
		userDelegate.setDelegatingUser(delegatingUser);
		userDelegate.setDelegate(delegate);
		userDelegate.save();
		return userDelegate;
	}

	/**
	 * Wraps the rows in query order.
	 */
	protected static BravelixList<UserDelegate> fromActiveObjects(ActiveObjects activeObjects,
		UserDelegateAO[] userDelegateAOs)
	{
		BravelixList<UserDelegate> userDelegates = new BravelixList<UserDelegate>();
		for (UserDelegateAO userDelegateAO : userDelegateAOs)
		{
			userDelegates.add(new UserDelegate(activeObjects, userDelegateAO));
		}
		return userDelegates;
	}

	/**
	 * Get the user delegate record in which the given user is the delegate.
	 */
	public static UserDelegate getUserDelegateForDelegate(ActiveObjects activeObjects,
		ConfluenceUser delegate)
	{
		UserDelegateQuery query = new UserDelegateQuery(activeObjects);
		UserDelegateAO[] userDelegateAOs = query.getUserDelegatesForDelegate(delegate);
		// When several rows match, only the first is returned. setUserDelegateForUser treats a
		// null result as no row.
		return fromActiveObjects(activeObjects, userDelegateAOs).first();
	}

	/**
	 * Get the user delegate record for the given delegating user.
	 */
	public static UserDelegate getUserDelegateForDelegatingUser(ActiveObjects activeObjects,
		ConfluenceUser delegatingUser)
	{
		UserDelegateQuery query = new UserDelegateQuery(activeObjects);
		UserDelegateAO[] userDelegateAOs = query.getUserDelegatesForDelegatingUser(delegatingUser);
		return fromActiveObjects(activeObjects, userDelegateAOs).first();
	}

	/**
	 * A null delegating user is ignored. A null delegate is allowed and is stored as a null key,
	 * which clears the delegate while keeping the row.
	 */
	public static void setUserDelegateForUser(ActiveObjects activeObjects,
		ConfluenceUser delegatingUser, ConfluenceUser delegate)
	{
		if (delegatingUser == null) return;
		UserDelegate userDelegate =
			getUserDelegateForDelegatingUser(activeObjects, delegatingUser);
		if (userDelegate == null)
		{
			UserDelegate.create(activeObjects, delegatingUser, delegate);
		}
		else
		{
			userDelegate.updateDelegate(delegate);
		}
	}

	public UserDelegateAO getActiveObject()
	{
		return activeObject;
	}
	
	public ConfluenceUser getDelegate()
	{
		return Confluence.getConfluenceUser(getDelegateUserKey());
	}

	/**
	 * An unset stored string gives null without a Confluence lookup.
	 */
	protected UserKey getDelegateUserKey()
	{
		return BravelixString.isSet(getDelegateUserKeyString()) ?
			Confluence.getUserKey(getDelegateUserKeyString()) : null;
	}

	protected String getDelegateUserKeyString()
	{
		return getActiveObject().getDelegateUserKey();
	}
	
	public ConfluenceUser getDelegatingUser()
	{
		return Confluence.getConfluenceUser(getDelegatingUserUserKey());
	}
	
	protected UserKey getDelegatingUserUserKey() 
	{
		// Same rule as getDelegateUserKey, applied to the delegating user's stored string.
		return BravelixString.isSet(getDelegatingUserUserKeyString()) ?
			Confluence.getUserKey(getDelegatingUserUserKeyString()) : null;
	}

	protected String getDelegatingUserUserKeyString()
	{
		return getActiveObject().getDelegatingUserUserKey();
	}

	public int getID()
	{
		return getActiveObject().getID();
	}

	public void save()
	{
		getActiveObject().save();
	}

	public void setActiveObject(UserDelegateAO activeObject)
	{
		this.activeObject = activeObject;
	}

	protected void setDelegate(ConfluenceUser delegate)
	{
		// A null user is stored as a null key string.
		getActiveObject().setDelegateUserKey((delegate == null) ?
			null : Confluence.getUserKeyString(delegate));
	}
	
	protected void setDelegatingUser(ConfluenceUser delegatingUser)
	{
		getActiveObject().setDelegatingUserUserKey((delegatingUser == null) ?
			null : Confluence.getUserKeyString(delegatingUser));
	}
	
	/**
	 * Unlike setDelegate, this also saves the row.
	 */
	public void updateDelegate(ConfluenceUser delegate)
	{
		setDelegate(delegate);
		save();
	}
}
