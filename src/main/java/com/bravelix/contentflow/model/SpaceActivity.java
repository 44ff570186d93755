/*
 * Keeps one Active Objects row per space and calendar day that counts views, and wraps each
 * SpaceActivityAO row in a SpaceActivity. Static helpers find or create the row for a day, and the
 * instance method increaseViewCount then adds views, saves, and passes a last-viewed date to
 * LastSpaceView. Baseline methods seed a row for spaces that have no activity yet. History and
 * count methods read rows over a date range through SpaceActivityQuery.
 */
package com.bravelix.contentflow.model;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.spaces.Space;
import com.bravelix.contentflow.model.ao.SpaceActivityAO;
import com.bravelix.contentflow.model.query.SpaceActivityQuery;
import com.bravelix.core.ao.AbstractActiveObjectsModel;
import com.bravelix.core.confluence.Confluence;
import com.bravelix.core.util.BravelixDate;
import com.bravelix.core.util.BravelixList;
import com.bravelix.core.util.BravelixMap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

@SuppressWarnings("unchecked")
public class SpaceActivity extends AbstractActiveObjectsModel
{
	protected SpaceActivityAO activeObject;
	/**
	 * Orders by the stored day only, so two rows for the same day compare as equal.
	 */
	public static Comparator<SpaceActivity> DateOrder =
		new Comparator<SpaceActivity>()
	{
		public int compare(SpaceActivity spaceActivity1, SpaceActivity spaceActivity2)
		{
			return spaceActivity1.getDate().compareTo(spaceActivity2.getDate());
		}
	};
	/**
	 * Orders by space name, ignoring case, and breaks ties by day; each comparison does two
	 * Confluence.getSpace lookups.
	 */
	public static Comparator<SpaceActivity> SpaceOrder =
		new Comparator<SpaceActivity>()
	{
		public int compare(SpaceActivity spaceActivity1, SpaceActivity spaceActivity2)
		{
			Space space1 = Confluence.getSpace(spaceActivity1.getSpaceKey());
			Space space2 = Confluence.getSpace(spaceActivity2.getSpaceKey());
			// A space that no longer resolves gets the name "", which sorts before every non-empty
			// name.
			String spaceName1 = ((space1 == null) ? "" : space1.getName());
			String spaceName2 = ((space2 == null) ? "" : space2.getName());
			int result = spaceName1.compareToIgnoreCase(spaceName2);

			return (result == 0) ?
				spaceActivity1.getDate().compareTo(spaceActivity2.getDate()) : result;
		}
	};

	protected SpaceActivity(ActiveObjects activeObjects, SpaceActivityAO activeObject)
	{
		super(activeObjects);
		setActiveObject(activeObject);
	}

	/**
	 * Inserts and saves a new row without checking whether one already exists for this key and
	 * day; getOrCreateSpaceActivity does that check.
	 */
	public static SpaceActivity create(ActiveObjects activeObjects, String spaceKey, Calendar date)
	{
		date = BravelixDate.dateOnly(date);
		SpaceActivityAO spaceActivityAO =
			activeObjects.create(SpaceActivityAO.class);
		spaceActivityAO.setSpaceKey(spaceKey);
		spaceActivityAO.setDate(date.getTime());
		SpaceActivity spaceActivity =
			new SpaceActivity(activeObjects, spaceActivityAO);
		spaceActivity.save();
		return spaceActivity;
	}

	/**
	 * Seeds page-level records through PageActivity for every page and blog post in the space; no
	 * SpaceActivity row is written here, and an unknown key does nothing.
	 */
	public static void createBaselineActivityRecords(ActiveObjects activeObjects, String spaceKey)
	{
		Space space = Confluence.getSpace(spaceKey);
		if (space == null) return;
		for (Page page : Confluence.getAllPages(space))
		{
			PageActivity.createBaselineActivityRecord(activeObjects, page.getId());
		}
		for (BlogPost blogPost : Confluence.getAllBlogPosts(space))
		{
			PageActivity.createBaselineActivityRecord(activeObjects, blogPost.getId());
		}
	}

	/**
	 * Runs only for a space with no SpaceActivity row at all. It then creates one row with a
	 * single view, dated to lastViewed's result or to a fixed early date when that is null.
	 */
	public static void createBaselineActivityRecordsForSpace(ActiveObjects activeObjects, String spaceKey)
	{
		if (hasSpaceActivity(activeObjects, spaceKey)) return;
		Calendar lastViewed = lastViewed(activeObjects, spaceKey);
		if (lastViewed == null) lastViewed = BravelixDate.getCalendar(1970, 1, 1);
		SpaceActivity spaceActivity = SpaceActivity.create(activeObjects, spaceKey, lastViewed);
		spaceActivity.incrementViewCount();
	}

	public static void createBaselineActivityRecordsForAllSpaces(ActiveObjects activeObjects)
	{
		for (Space space : Confluence.getAllSpaces())
		{
			createBaselineActivityRecordsForSpace(activeObjects, space.getKey());
		}
	}

	/**
	 * Wraps the rows in the order the query returned them.
	 */
	protected static List<SpaceActivity> fromActiveObjects(ActiveObjects activeObjects, SpaceActivityAO[] spaceActivityAOs)
	{
		List<SpaceActivity> spaceActivities = new ArrayList<SpaceActivity>(spaceActivityAOs.length);
		for (SpaceActivityAO spaceActivityAO : spaceActivityAOs)
		{
			spaceActivities.add(new SpaceActivity(activeObjects, spaceActivityAO));
		}
		return spaceActivities;
	}

	/**
	 * The time is truncated before both the lookup and the insert, so views at 09:00 and 14:30 on
	 * the same day land on one row.
	 */
	public static SpaceActivity getOrCreateSpaceActivity(ActiveObjects activeObjects, String spaceKey, Calendar date)
	{
		date = BravelixDate.dateOnly(date);
		SpaceActivity spaceActivity = getSpaceActivity(activeObjects, spaceKey, date);
		if (spaceActivity == null)
		{
			spaceActivity = SpaceActivity.create(activeObjects, spaceKey, date);
		}
		return spaceActivity;
	}

	public static SpaceActivity getSpaceActivity(ActiveObjects activeObjects, String spaceKey, Calendar date)
	{
		SpaceActivityQuery query = new SpaceActivityQuery(activeObjects);
		SpaceActivityAO spaceActivityAO = query.getSpaceActivity(spaceKey, date);
		return (spaceActivityAO == null) ? null
			: new SpaceActivity(activeObjects, spaceActivityAO);
	}

	/**
	 * With daysOfHistory = 7, the range runs from seven days before today up to today.
	 */
	public static List<SpaceActivity> getSpaceActivityHistory(ActiveObjects activeObjects, String spaceKey, int daysOfHistory)
	{
		Calendar end = BravelixDate.getToday();
		Calendar start = BravelixDate.addDays(end, -daysOfHistory);
		return getSpaceActivityHistory(activeObjects, spaceKey, start, end);
	}

	public static List<SpaceActivity> getSpaceActivityHistory(ActiveObjects activeObjects, String spaceKey, Calendar start, Calendar end)
	{
		SpaceActivityQuery query = new SpaceActivityQuery(activeObjects);
		return fromActiveObjects(activeObjects, query.getSpaceActivityHistory(spaceKey, start, end));
	}

	public static boolean hasSpaceActivity(ActiveObjects activeObjects, String spaceKey)
	{
		return latestSpaceActivity(activeObjects, spaceKey) != null;
	}

	/**
	 * A view on a day with no row yet creates that day's row first.
	 */
	public static void increaseViewCount(ActiveObjects activeObjects, String spaceKey, Calendar date, int views)
	{
		getOrCreateSpaceActivity(activeObjects, spaceKey, date).increaseViewCount(views);
	}

	public static void incrementViewCount(ActiveObjects activeObjects, String spaceKey, Calendar date)
	{
		increaseViewCount(activeObjects, spaceKey, date, 1);
	}

	/**
	 * Prefers the view date from the query; with none, it uses the last-modified date of the most
	 * recently modified content in the space; with neither it returns null.
	 */
	public static Calendar lastViewed(ActiveObjects activeObjects, String spaceKey)
	{
		SpaceActivityQuery query = new SpaceActivityQuery(activeObjects);
		Date date = query.lastViewed(spaceKey);

		// Without a recorded view, fall back to the most recently-modified
		// content in the space.
		if (date == null)
		{
			ContentEntityObject ceo =
				new BravelixList<ContentEntityObject>(
					Confluence.getPageManager().getRecentlyModifiedEntities(spaceKey, 1)).first();
			if (ceo != null)
			{
				date = ceo.getLastModificationDate();
			}
		}

		return (date == null) ? null : BravelixDate.toCalendar(date);
	}

	public static SpaceActivity latestSpaceActivity(ActiveObjects activeObjects, String spaceKey)
	{
		SpaceActivityQuery query = new SpaceActivityQuery(activeObjects);
		SpaceActivityAO lastActivityAO = query.latestSpaceActivity(spaceKey);
		return (lastActivityAO == null) ? null
			: new SpaceActivity(activeObjects, lastActivityAO);
	}

	public void delete()
	{
		getActiveObjects().delete(getActiveObject());
	}

	public Space getSpace()
	{
		return Confluence.getSpace(getSpaceKey());
	}

	public SpaceActivityAO getActiveObject()
	{
		return this.activeObject;
	}

	/**
	 * Builds a new Calendar from the stored Date on each call.
	 */
	public Calendar getDate()
	{
		return BravelixDate.toCalendar(getActiveObject().getDate());
	}

	public int getID()
	{
		return getActiveObject().getID();
	}

	public String getSpaceKey()
	{
		return getActiveObject().getSpaceKey();
	}

	/**
	 * Sums the view counts per space key across the range, running one history query per space. A
	 * space with no rows in the range gets no entry rather than 0.
	 */
	public static BravelixMap<String, Integer> getSpaceViewCounts(ActiveObjects activeObjects, int days)
	{
		Calendar end = BravelixDate.getToday();
		Calendar start = BravelixDate.addDays(end, -days);
		BravelixMap<String, Integer> counts = new BravelixMap<String, Integer>();
		for (Space space : Confluence.getAllSpaces())
		{
			String spaceKey = space.getKey();
			for (SpaceActivity spaceActivity :
				getSpaceActivityHistory(activeObjects, spaceKey, start, end))
			{
				Integer count = counts.get(spaceKey);
				// Two rows with 3 and 5 views give 8 for that key.
				count = ((count == null) ? 0 : count) + spaceActivity.getViewCount();
				counts.put(spaceKey, count);
			}
		}

		return counts;
	}

	public int getViewCount()
	{
		return getActiveObject().getViewCount();
	}

	/**
	 * Adds views to the stored count and saves, and then refreshes LastSpaceView with a date.
	 */
	public void increaseViewCount(int views)
	{
		getActiveObject().setViewCount(getActiveObject().getViewCount() + views);
		getActiveObject().save();

		// Keep track of the most recent viewing date, since that's faster than looking
		// in the space's activity for it.
		Calendar spaceLastViewed = 
			(getActiveObject().getViewCount() > 0) ? 
				getDate() 
			: 
				lastViewed(getActiveObjects(), getSpaceKey());
		LastSpaceView.spaceViewed(activeObjects, getSpaceKey(), spaceLastViewed);
	}

	public void incrementViewCount()
	{
		increaseViewCount(1);
	}

	public void save()
	{
		getActiveObject().save();
	}

	public void setActiveObject(SpaceActivityAO activeObject)
	{
		this.activeObject = activeObject;
	}

	/**
	 * Neither overload truncates the time or saves; call save afterwards to persist the change.
	 */
	public void setDate(Calendar date)
	{
		setDate(date.getTime());
	}

	public void setDate(Date date)
	{
		getActiveObject().setDate(date);
	}
}
