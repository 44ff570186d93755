/*
 * Tracks pages flagged for review as stored PageInReviewAO records, each wrapped in one
 * PageInReview, and keeps a configurable review label on the page in step with them. create stores
 * the page id, space key and today's date, saves, then adds the label named by the archive policy;
 * updated deletes the record and removes the label, while removed only deletes the record. Lookups
 * go through PageInReviewQuery by page id or by space key, and a page needs review exactly when
 * such a record exists. The review-by date is worked out on each call from the flagged date and
 * the current policy, so nothing stored changes when the policy does.
 */
package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.contentflow.model.ao.PageInReviewAO;
import com.bravelix.contentflow.model.query.PageInReviewQuery;
import com.bravelix.core.ao.AbstractActiveObjectsModel;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixDate;
import com.bravelix.core.util.BravelixString;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Natural ordering is by page title through the default-locale Collator, so sorting a list of
 * these orders it alphabetically.
 */
public class PageInReview extends AbstractActiveObjectsModel 
implements Comparable
{
	/**
	 * Backing record; every getter and setter reads or writes through it, and changes reach
	 * storage only when save() is called.
	 */
	protected PageInReviewAO activeObject;

	public PageInReview( ActiveObjects activeObjects, PageInReviewAO activeObject )
	{
		super( activeObjects );
		setActiveObject( activeObject );
	}

	/**
	 * Resolves the archive policy from the page's content-flow configuration and delegates;
	 * callers that already hold the policy can use the three-argument form and skip that lookup.
	 */
	public static void addReviewLabel( ActiveObjects activeObjects, AbstractPage abstractPage )
	{
		ContentFlowConfiguration contentFlowConfiguration =
			ContentFlowConfiguration.forPage( activeObjects, abstractPage );
		ArchivePolicy archivePolicy = contentFlowConfiguration.getArchivePolicy();
		addReviewLabel( activeObjects, abstractPage, archivePolicy );
	}

	public static void addReviewLabel( ActiveObjects activeObjects, AbstractPage abstractPage,
		ArchivePolicy archivePolicy )
	{
		// No policy means no label is configured, so the page is left as it is.
		if ( archivePolicy == null ) { return; }
		String reviewLabel = archivePolicy.getReviewLabel();
		// The label is added only when it is set and not yet on the page, so repeated calls add it
		// at most once.
		if ( BravelixString.isSet( reviewLabel )
			&& ( ! Confluence.hasLabel( abstractPage, reviewLabel ) ) )
		{ Confluence.addLabel( reviewLabel, abstractPage ); }
	}

	/**
	 * Overloads that resolve a page or blog post from a numeric or string id and pass it to the
	 * page-based create.
	 */
	public static PageInReview create( ActiveObjects activeObjects, long pageId, ArchivePolicy archivePolicy )
	{
		return create( activeObjects, Confluence.getPageOrBlogPost( pageId ), archivePolicy );
	}

	public static PageInReview create( ActiveObjects activeObjects, String pageIdAsString, ArchivePolicy archivePolicy )
	{
		return create( activeObjects, Confluence.getPageOrBlogPost( pageIdAsString ), archivePolicy );
	}

	public static PageInReview create( ActiveObjects activeObjects, AbstractPage abstractPage,
		ArchivePolicy archivePolicy )
	{
		// The record is filled and saved before the label step runs, so the label is added only
		// after the record is stored.
		PageInReviewAO activeObject = activeObjects.create( PageInReviewAO.class );
		activeObject.setPageId( abstractPage.getId() );
		activeObject.setSpaceKey( Confluence.getSpaceKey( abstractPage ) );
		PageInReview pageInReview = new PageInReview( activeObjects, activeObject );
		// getReviewByDate counts the policy's days from this value, e.g. flagged on the 10th with
		// 14 days in review gives a review-by date of the 24th.
		pageInReview.setDateFlagged( BravelixDate.getToday() );
		pageInReview.save();

		addReviewLabel( activeObjects, abstractPage, archivePolicy );

		return pageInReview;
	}

	protected static List<PageInReview> fromActiveObjects( ActiveObjects activeObjects,
		PageInReviewAO[] pageInReviewAOs )
	{
		// Null entries in the query result are skipped, so the list can be shorter than the array;
		// an empty array gives an empty list.
		List<PageInReview> pagesInReview = new ArrayList<PageInReview>( pageInReviewAOs.length );
		for ( PageInReviewAO activeObject : pageInReviewAOs )
		{ if ( activeObject != null ) { pagesInReview.add( new PageInReview( activeObjects, activeObject ) ); } }
		return pagesInReview;
	}

	protected static PageInReviewAO getPageInReviewAO( ActiveObjects activeObjects, long pageId )
	{
		PageInReviewQuery query = new PageInReviewQuery( activeObjects );
		return query.getPageInReviewForPage( pageId );
	}

	public static PageInReview getPageInReviewForPage( ActiveObjects activeObjects, long pageId )
	{
		PageInReviewAO pageInReviewAO = getPageInReviewAO( activeObjects, pageId );
		// Null when the page has no review record; pageNeedsReview depends on this null.
		return ( pageInReviewAO == null ? null : new PageInReview( activeObjects, pageInReviewAO ) );
	}

	public static PageInReview getPageInReviewForPage( ActiveObjects activeObjects, AbstractPage abstractPage )
	{
		return ( abstractPage == null ? null :
			getPageInReviewForPage( activeObjects, abstractPage.getId() ) );
	}

	public static List<PageInReview> getPageInReviews( ActiveObjects activeObjects, String spaceKey )
	{
		PageInReviewQuery query = new PageInReviewQuery( activeObjects );
		return fromActiveObjects( activeObjects, query.getPageInReviews( spaceKey ) );
	}

	public static void markAsReviewed( ActiveObjects activeObjects, AbstractPage abstractPage )
	throws Exception
	{
		// Saves the page with its current body unchanged and a localized change comment; the
		// ActiveObjects argument is not used here.
		Confluence.savePage( abstractPage, abstractPage.getBodyAsString(),
			Confluence.getText( "com.bravelix.contentflow.page.marked.as.reviewed" ), false );
	}

	public static void removeReviewLabel( ActiveObjects activeObjects, AbstractPage abstractPage )
	{
		ContentFlowConfiguration contentFlowConfiguration =
			ContentFlowConfiguration.forPage( activeObjects, abstractPage );
		ArchivePolicy archivePolicy = contentFlowConfiguration.getArchivePolicy();
		// Same policy check as addReviewLabel, but the label is removed without first checking
		// that the page carries it.
		if ( archivePolicy == null ) { return; }
		String reviewLabel = archivePolicy.getReviewLabel();
		if ( BravelixString.isSet( reviewLabel ) )
		{ Confluence.removeLabel( reviewLabel, abstractPage ); }
	}

	public static void removed( ActiveObjects activeObjects, AbstractPage abstractPage )
	{
		// Delete any existing PageInReview instance related to this page.
		if ( abstractPage == null ) { return; }
		// Unlike updated, this leaves the review label on the page.
		PageInReview pageInReview = getPageInReviewForPage( activeObjects, abstractPage );
		if ( pageInReview != null ) { pageInReview.delete(); }
	}

	public static void updated( ActiveObjects activeObjects, AbstractPage abstractPage )
	{
		// If a page was in review, remove it from review and the review label.
		if ( abstractPage == null ) { return; }
		PageInReview pageInReview = getPageInReviewForPage( activeObjects, abstractPage );
		if ( pageInReview == null ) { return; }
		// The record is deleted before the label is removed; a page without a record has already
		// returned, so its label is not touched.
		pageInReview.delete();
		removeReviewLabel( activeObjects, abstractPage );
	}

	public int compareTo( Object obj )
	{
		// Both titles are loaded from the pages on each comparison, and the argument must be a
		// PageInReview for the cast to succeed.
		String title1 = getAbstractPage().getTitle();
		String title2 = ((PageInReview) obj).getAbstractPage().getTitle();

		// A null title compares as the empty string, which sorts before any non-empty title.
		return Collator.getInstance().compare( (title1 == null ? "" : title1 ),
			(title2 == null ? "" : title2 ) );
	}

	public static boolean pageNeedsReview( ActiveObjects activeObjects, AbstractPage abstractPage )
	{ return ( getPageInReviewForPage( activeObjects, abstractPage ) != null ); }

	public void delete()
	{ getActiveObjects().delete( getActiveObject() ); }

	/**
	 * The page is looked up again by stored id on every call; nothing is cached.
	 */
	public AbstractPage getAbstractPage()
	{ return Confluence.getPageOrBlogPost( getPageId() ); }

	public PageInReviewAO getActiveObject()
	{ return activeObject; }

	public Calendar getDateFlagged()
	{
		Date date = getActiveObject().getDateFlagged();
		// A record with no stored date gives null rather than a calendar.
		return ( date == null ? null : BravelixDate.toCalendar( date ) );
	}

	public int getID()
	{ return getActiveObject().getID(); }

	public long getPageId()
	{ return getActiveObject().getPageId(); }

	public Calendar getReviewByDate()
	{
		// The policy comes from ArchivePolicy.forPage, not the configuration lookup the label
		// methods use. Null when no policy applies or it does not archive; otherwise the flagged
		// date plus getArchiveAfterDaysInReview days, e.g. flagged on the 1st with 30 days gives
		// the 31st.
		ArchivePolicy archivePolicy = ArchivePolicy.forPage( getActiveObjects(), getAbstractPage() );
		return ( ( archivePolicy == null || ( ! archivePolicy.shouldArchive() ) ) ? null :
			BravelixDate.addDays( getDateFlagged(), archivePolicy.getArchiveAfterDaysInReview() ) );
	}

	public Space getSpace()
	{ return Confluence.getSpace( getSpaceKey() ); }

	public String getSpaceKey()
	{ return getActiveObject().getSpaceKey(); }

	public String getSpaceName()
	{ return Confluence.getSpaceName( getSpaceKey() ); }

	public void save()
	{ getActiveObject().save(); }

	public void setActiveObject( PageInReviewAO activeObject )
	{ this.activeObject = activeObject; }

	/**
	 * Converts and delegates, so both overloads end in the same stored Date.
	 */
	public void setDateFlagged( Calendar dateFlagged )
	{ setDateFlagged( BravelixDate.toDate( dateFlagged ) ); }

	public void setDateFlagged( Date dateFlagged )
	{ getActiveObject().setDateFlagged( dateFlagged ); }

	public void setSpaceKey( String spaceKey )
	{ getActiveObject().setSpaceKey( spaceKey ); }
}
