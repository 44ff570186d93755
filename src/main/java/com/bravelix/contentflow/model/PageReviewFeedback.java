/*
 * Records one reviewer's feedback on a page within a page workflow: a comment, an optional
 * approval status, the creation time and the acting user's key, stored as a PageReviewFeedbackAO.
 * create links the record to the workflow, approval step and reviewer taken from a PageReviewer
 * and saves it at once. The workflow, step and reviewer wrappers are built lazily from the stored
 * references and cached on each instance; the clear methods null a step or reviewer reference and
 * save. The approval status is stored as the enum constant's name and parsed back on read.
 */
package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.sal.api.user.UserKey;
import com.bravelix.contentflow.model.ao.PageReviewFeedbackAO;
import com.bravelix.contentflow.model.query.PageReviewFeedbackQuery;
import com.bravelix.core.ao.AbstractActiveObjectsModel;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixDate;
import com.bravelix.core.util.BravelixString;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PageReviewFeedback extends AbstractActiveObjectsModel
{
	protected PageReviewFeedbackAO activeObject;
	/**
	 * Cached wrappers, filled on first access by their getters; create prefills approvalStep.
	 */
	protected PageWorkflow pageWorkflow;
	protected ApprovalStep approvalStep;
	protected Reviewer reviewer;

	/**
	 * Leaves the step null so getApprovalStep builds it from the stored reference.
	 */
	protected PageReviewFeedback( ActiveObjects activeObjects, PageReviewFeedbackAO activeObject )
	{ this ( activeObjects, activeObject, null ); }

	protected PageReviewFeedback( ActiveObjects activeObjects, PageReviewFeedbackAO activeObject,
		ApprovalStep approvalStep )
	{
		super( activeObjects );
		setActiveObject( activeObject );
		this.approvalStep = approvalStep;
	}

	public static PageReviewFeedback create( ActiveObjects activeObjects, AbstractPage abstractPage,
		PageReviewer pageReviewer, String comment, ApprovalStatus approvalStatus )
	{
		ApprovalStep approvalStep = pageReviewer.getApprovalStep();
		PageReviewFeedbackAO activeObject = activeObjects.create( PageReviewFeedbackAO.class );
		// The workflow comes from the reviewer's page approval step and the step from the
		// reviewer, while the page id comes from the page argument.
		activeObject.setPageWorkflowAO( pageReviewer.getPageApprovalStep().getPageWorkflow().getActiveObject() );
		activeObject.setPageId( abstractPage.getId() );
		activeObject.setApprovalStepAO( approvalStep.getActiveObject() );
		activeObject.setReviewerAO( pageReviewer.getReviewer().getActiveObject() );
		activeObject.setComment( comment );
		// The status is stored as the enum name, e.g. APPROVED, and is written only when one is
		// given.
		if ( approvalStatus != null )
		{ activeObject.setApprovalStatus( approvalStatus.name() ); }
		activeObject.setCreationDate( new Date() );
		// Stores the current user's key as a string; getUser resolves it back to a user.
		activeObject.setUserKey( Confluence.getUserKeyString() );
		// Passing the step means getApprovalStep returns it without building a new wrapper.
		PageReviewFeedback pageReviewFeedback = new PageReviewFeedback( activeObjects, activeObject, approvalStep );
		pageReviewFeedback.save();
		return pageReviewFeedback;
	}

	protected static List<PageReviewFeedback> fromActiveObjects( ActiveObjects activeObjects,
		PageReviewFeedbackAO[] pageReviewFeedbackAOs )
	{
		// Wrappers are built without a step, so each one resolves its step, workflow and reviewer
		// lazily.
		List<PageReviewFeedback> pageReviewFeedback = new ArrayList<PageReviewFeedback>( pageReviewFeedbackAOs.length );
		for ( PageReviewFeedbackAO activeObject : pageReviewFeedbackAOs )
		{ pageReviewFeedback.add( new PageReviewFeedback( activeObjects, activeObject ) ); }
		return pageReviewFeedback;
	}

	public static List<PageReviewFeedback> getPageReviewFeedbackReferencingApprovalStep(
		ActiveObjects activeObjects, ApprovalStep approvalStep )
	{
		PageReviewFeedbackQuery query = new PageReviewFeedbackQuery( activeObjects );
		return fromActiveObjects( activeObjects,
			query.getPageReviewFeedbackReferencingApprovalStep( approvalStep ) );
	}

	public static List<PageReviewFeedback> getPageReviewFeedbackReferencingReviewer(
		ActiveObjects activeObjects, Reviewer reviewer )
	{
		PageReviewFeedbackQuery query = new PageReviewFeedbackQuery( activeObjects );
		return fromActiveObjects( activeObjects, query.getPageReviewFeedbackReferencingReviewer( reviewer ) );
	}

	public void clearApprovalStepReference()
	{
		// Only the stored reference is nulled and saved; a step wrapper already cached on this
		// instance is kept.
		getActiveObject().setApprovalStepAO( null );
		save();
	}

	public void clearReviewerReference()
	{
		getActiveObject().setReviewerAO( null );
		save();
	}

	public void delete()
	{ getActiveObjects().delete( getActiveObject() ); }

	public AbstractPage getAbstractPage()
	{ return Confluence.getPageOrBlogPost( getPageId() ); }

	public PageReviewFeedbackAO getActiveObject()
	{ return activeObject; }

	public ApprovalStatus getApprovalStatus()
	{
		// An empty or unset status gives null; otherwise the stored name must match an
		// ApprovalStatus constant, because valueOf throws IllegalArgumentException on an unknown
		// name.
		return BravelixString.isSet( getApprovalStatusString() ) ?
			ApprovalStatus.valueOf( getApprovalStatusString() ) : null;
	}

	public String getApprovalStatusString()
	{ return getActiveObject().getApprovalStatus(); }

	public ApprovalStep getApprovalStep()
	{
		// Built once per instance from the stored reference and reused on later calls.
		if ( this.approvalStep == null )
		{ this.approvalStep = new ApprovalStep( getActiveObjects(), getActiveObject().getApprovalStepAO() ); }
		return this.approvalStep;
	}

	public String getComment()
	{ return getActiveObject().getComment(); }

	public Calendar getCreationDate()
	{ return BravelixDate.toCalendar( getActiveObject().getCreationDate() ); }

	/**
	 * Orders feedback oldest first by creation time.
	 */
	public static Comparator<PageReviewFeedback> DateOrder = new Comparator<PageReviewFeedback>()
	{
		public int compare( PageReviewFeedback obj1, PageReviewFeedback obj2 )
		{ return obj1.getCreationDate().compareTo( obj2.getCreationDate() ); }
	};

	public int getID()
	{ return getActiveObject().getID(); }

	public long getPageId()
	{ return getActiveObject().getPageId(); }

	public PageWorkflow getPageWorkflow()
	{
		if ( this.pageWorkflow == null )
		{ this.pageWorkflow = new PageWorkflow( getActiveObjects(), getActiveObject().getPageWorkflowAO() ); }
		return this.pageWorkflow;
	}

	public Reviewer getReviewer()
	{
		if ( this.reviewer == null )
		{ this.reviewer = new Reviewer( getActiveObjects(), getActiveObject().getReviewerAO() ); }
		return this.reviewer;
	}

	public ConfluenceUser getUser()
	{
		// Tries the stored key converted to a UserKey first, then falls back to the
		// getConfluenceUser overload that takes the raw string.
		ConfluenceUser user = Confluence.getConfluenceUser( getUserKey() );
		if ( user == null ) { user = Confluence.getConfluenceUser( getUserKeyString() ); }
		return user;
	}

	protected UserKey getUserKey()
	{
		// An empty or unset stored key gives null instead of a UserKey.
		return ( BravelixString.isSet( getUserKeyString() ) ? Confluence.getUserKey( getUserKeyString() ) : null );
	}

	protected String getUserKeyString()
	{ return getActiveObject().getUserKey(); }

	public String getUsername()
	{
		ConfluenceUser user = getUser();
		// Gives a null name when the user cannot be resolved.
		return ( user == null ? null : user.getName() );
	}

	/**
	 * Each predicate compares the parsed status, so a record with no status is none of approved,
	 * rejected or reset.
	 */
	public boolean isApproved()
	{ return ( getApprovalStatus() == ApprovalStatus.APPROVED ); }

	public boolean isRejected()
	{ return ( getApprovalStatus() == ApprovalStatus.REJECTED ); }

	public boolean isReset()
	{ return ( getApprovalStatus() == ApprovalStatus.RESET ); }

	public void save()
	{ getActiveObject().save(); }

	public void setActiveObject( PageReviewFeedbackAO activeObject )
	{ this.activeObject = activeObject; }

	protected void setApprovalStatus( ApprovalStatus approvalStatus )
	{ setApprovalStatusString( approvalStatus == null ? null : approvalStatus.name() ); }

	protected void setApprovalStatusString( String approvalStatusString )
	{ getActiveObject().setApprovalStatus( approvalStatusString ); }

	public void setComment( String comment )
	{ getActiveObject().setComment( comment ); }

	public void setCreationDate( Calendar creationDate )
	{ setCreationDate( BravelixDate.toDate( creationDate ) ); }

	public void setCreationDate( Date creationDate )
	{ getActiveObject().setCreationDate( creationDate ); }
}
