/*
 * Applies and reverts page view and edit restrictions for two flows: scheduling and a publishing
 * workflow. For scheduling, view access is limited to the users and groups holding the space's
 * page or blog edit permission, and edit permissions are replaced by an open set, unless the page
 * is new under an automatic publishing workflow; reverting writes a null view set. For the
 * publishing workflow, the page's original restrictions are read from a RestrictedPage record,
 * made on first use, extended with editors and every workflow reviewer, and written as view
 * permissions; unrestricting writes the original set back. All permission writes go through
 * ContentFlowUtils.
 */
package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.user.ConfluenceUser;
import com.bravelix.core.confluence.Confluence;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PageRestricter
{
	protected ActiveObjects activeObjects;
	protected AbstractPage abstractPage;

	public PageRestricter( ActiveObjects activeObjects, AbstractPage abstractPage )
	{
		this.activeObjects = activeObjects;
		this.abstractPage = abstractPage;
	}

	public AbstractPage getAbstractPage()
	{ return abstractPage; }

	public ActiveObjects getActiveObjects()
	{ return activeObjects; }

	public boolean hasPageAnyRestrictions()
	{
		ContentPermissionSet viewPermissionSet = Confluence.getPageViewRestrictions( getAbstractPage() );
		ContentPermissionSet editPermissionSet = Confluence.getPageEditRestrictions( getAbstractPage() );
		// True when either the view or the edit set is non-empty; a null set counts as no
		// restrictions.
		return ( ( viewPermissionSet != null && ( ! viewPermissionSet.isEmpty() ) ) ||
			( editPermissionSet != null && ( ! editPermissionSet.isEmpty() ) ) );
	}

	public boolean hasPageViewRestrictions()
	{
		ContentPermissionSet permissionSet = Confluence.getPageViewRestrictions( getAbstractPage() );
		return ( permissionSet != null && ( ! permissionSet.isEmpty() ) );
	}

	protected boolean isNewPageUnderAutomaticPublishingWorkflow()
	{ return Publisher.isNewPageUnderAutomaticPublishingWorkflow( getActiveObjects(), getAbstractPage() ); }

	public void restrictForPublishingWorkflow( PageWorkflow pageWorkflow )
	{
		// An existing RestrictedPage is reused and a new one is created only when none exists for
		// the page.
		RestrictedPage restrictedPage = RestrictedPage.getRestrictedPage( getActiveObjects(), getAbstractPage() );
		if ( restrictedPage == null )
		{ restrictedPage = RestrictedPage.create( getActiveObjects(), getAbstractPage() ); }

		ContentPermissionSet permissionSet = restrictedPage.getOriginalPageRestrictions();
		List<ContentPermission> permissionsToAdd = viewRestrictionsForAutomaticPublishingWorkflow(
			pageWorkflow.getWorkflow() );
		// Editors and reviewers are added on top of the original set, so restrictions the page
		// already had stay in the view set that is written.
		for ( ContentPermission permission : permissionsToAdd )
		{ permissionSet.addContentPermission( permission ); }

		setViewPermissions( getAbstractPage(), permissionSet);
	}

	public void restrictForScheduling()
	{
		// Pages that are new under an automatic publishing workflow are skipped here, and
		// unrestrictForScheduling skips the same pages, so the pair acts on the same set of pages.
		if ( isNewPageUnderAutomaticPublishingWorkflow() ) { return; }

		// Starts from the open view set and adds one view permission for each user and group
		// holding the space edit permission.
		ContentPermissionSet viewPermissionSet =
			ContentFlowUtils.getOpenViewPermissions( getAbstractPage() );
		for ( ContentPermission permission : viewRestrictionsForEditors() )
		{ viewPermissionSet.addContentPermission( permission ); }
		setViewPermissions( getAbstractPage(), viewPermissionSet );

		// Edit permissions are replaced by the open set rather than narrowed.
		ContentPermissionSet editPermissionSet = ContentFlowUtils.getOpenEditPermissions( getAbstractPage() );
		setEditPermissions( getAbstractPage(), editPermissionSet );
	}

	/**
	 * Both setters write to the page this object wraps; their page parameter is not used.
	 */
	protected void setEditPermissions( AbstractPage abstractPage, ContentPermissionSet permissionSet )
	{ ContentFlowUtils.setEditPermissions( getAbstractPage(), permissionSet ); }

	protected void setViewPermissions( AbstractPage abstractPage, ContentPermissionSet permissionSet )
	{ ContentFlowUtils.setViewPermissions( getAbstractPage(), permissionSet ); }

	public void unrestrictForPublishingWorkflow()
	{
		RestrictedPage restrictedPage = RestrictedPage.getRestrictedPage( getActiveObjects(), getAbstractPage() );
		if ( restrictedPage == null )
		{ return; }

		// Nothing is restored when no RestrictedPage record exists for the page.
		setViewPermissions( getAbstractPage(), restrictedPage.getOriginalPageRestrictions() );
	}

	public void unrestrictForScheduling()
	{
		if ( isNewPageUnderAutomaticPublishingWorkflow() ) { return; }
		ContentFlowUtils.setViewPermissions( getAbstractPage(), null );
	}

	protected List<ContentPermission> viewRestrictionsForAutomaticPublishingWorkflow( Workflow workflow )
	{
		// viewRestrictionsForEditors returns a new list on each call, so reviewers are added to a
		// list no other caller holds.
		List<ContentPermission> permissions = viewRestrictionsForEditors();

		for ( Reviewer reviewer : workflow.getAllReviewers() )
		{
			ContentPermission permission = null;
			// A reviewer with a user gets a user permission; otherwise one that names a group gets
			// a group permission; a reviewer with neither adds nothing.
			if ( reviewer.getUser() != null )
			{ permission = ContentPermission.createUserPermission( ContentPermission.VIEW_PERMISSION, reviewer.getUser() ); }
			else if ( reviewer.specifiesGroup() )
			{ permission = ContentPermission.createGroupPermission( ContentPermission.VIEW_PERMISSION, reviewer.getGroupName() ); }
			if ( permission != null ) { permissions.add( permission ); }
		}
		return permissions;
	}

	protected List<ContentPermission> viewRestrictionsForEditors()
	{
		List<ContentPermission> permissions = new ArrayList<ContentPermission>();
		
		SpacePermissionManager permissionManager = Confluence.getSpacePermissionManager();
		Space space = Confluence.getSpace( getAbstractPage() );
		// Pages check the EDITSPACE space permission and any other content checks EDITBLOG.
		String editPermission = ( Confluence.isPage( getAbstractPage() ) ? "EDITSPACE" : "EDITBLOG" );

		Map<String, Long> permittedUsers = permissionManager.getUsersForPermissionType( editPermission, space );
		Map<String, Long> permittedGroups = permissionManager.getGroupsForPermissionType( editPermission, space );

		// Only the map keys are used; user keys that no longer resolve to a user are dropped,
		// while group names are added without a check.
		for ( String userKey : permittedUsers.keySet() )
		{
			ConfluenceUser permittedUser = Confluence.getConfluenceUserByUserKey( userKey );
			if ( permittedUser != null )
			{ permissions.add( ContentPermission.createUserPermission( ContentPermission.VIEW_PERMISSION, permittedUser ) ); }
		}
		for ( String groupKey : permittedGroups.keySet() )
		{ permissions.add( ContentPermission.createGroupPermission( ContentPermission.VIEW_PERMISSION, groupKey ) ); }

		return permissions;
	}
}
