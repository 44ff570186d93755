package com.bravelix.core.confluence;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.cache.CacheManager;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.core.DateFormatter;
import com.atlassian.confluence.labels.Label;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.mail.DataSourceFactory;
import com.atlassian.confluence.mail.notification.NotificationsSender;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.BlogPost;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.search.ConfluenceIndexManager;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.security.ContentPermissionSet;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.ConfluenceUserPreferences;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.HtmlUtil;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.core.filters.ServletContextThreadLocal;
import com.atlassian.renderer.RenderContext;
import com.atlassian.sal.api.user.UserKey;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.user.Group;
import com.atlassian.user.User;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Static access to the host's services, as the current user and for the current request.
 */
public class Confluence {

	/** Indexes the page again; the host indexes at once, so the flag has no effect. */
	public static void addAbstractPageToIndexQueueForUpdate(AbstractPage abstractPage, boolean flag) {
		getIndexManager().index(abstractPage);
	}

	/** Adds the label to the page; a null label is ignored. */
	public static void addLabel(String label, AbstractPage abstractPage) {
		if (label != null) {
			labelManager().addLabel(abstractPage, new Label(label));
		}
	}

	/** Adds each label to the page. */
	public static void addLabelsFromStrings(Collection<String> labels, AbstractPage abstractPage) {
		labels.forEach(label -> addLabel(label, abstractPage));
	}

	/** Makes the current user watch the page. */
	public static void addWatcher(AbstractPage abstractPage) {
		if (!isAnonymousUser()) {
			abstractPage.getWatchers().add(getConfluenceUser());
		}
	}

	/** True when the current user administers the space (for null: only a host administrator). */
	public static boolean canAdministerSpace(Space space) {
		return permissionManager().canAdministerSpace(getConfluenceUser(), space);
	}

	/** True when the current user administers the space of the key. */
	public static boolean canAdministerSpace(String spaceKey) {
		return canAdministerSpace(getSpace(spaceKey));
	}

	/** True when the current user may edit the page (false for null). */
	public static boolean canEdit(AbstractPage abstractPage) {
		return abstractPage != null && permissionManager().canEdit(getConfluenceUser(), abstractPage);
	}

	/** True when the current user may edit the page of the id. */
	public static boolean canEditPage(long pageId) {
		return canEdit(getPageOrBlogPost(pageId));
	}

	/** True when the current user may view the page (false for null). */
	public static boolean canRead(AbstractPage abstractPage) {
		return abstractPage != null && permissionManager().canView(getConfluenceUser(), abstractPage);
	}

	/** The first host administrator, or null. */
	public static ConfluenceUser findAnyConfluenceAdministrator() {
		return userAccessor().getMembers(UserAccessor.ADMINISTRATORS).stream().findFirst().orElse(null);
	}

	/** The pages and blog posts of the space that are not in the trash. */
	public static List<AbstractPage> getAllAbstractPages(Space space) {
		return space == null ? List.of() : getPageManager().getContent(space.getKey());
	}

	/** The blog posts of the space. */
	public static List<BlogPost> getAllBlogPosts(Space space) {
		return getAllAbstractPages(space).stream().filter(BlogPost.class::isInstance).map(BlogPost.class::cast).toList();
	}

	/** The pages of the space. */
	public static List<Page> getAllPages(Space space) {
		return getAllAbstractPages(space).stream().filter(Page.class::isInstance).map(Page.class::cast).toList();
	}

	/** All spaces. */
	public static List<Space> getAllSpaces() {
		return spaceManager().getAllSpaces();
	}

	/** The host's settings storage. */
	public static BandanaManager getBandanaManager() {
		return component("bandanaManager");
	}

	/** The site's base URL. */
	public static String getBaseUrl() {
		return settingsManager().getBaseUrl();
	}

	/** The body of that version of the page. */
	public static String getBodyAsString(AbstractPage abstractPage) {
		return abstractPage.getBodyAsString();
	}

	/** The host's cache manager. */
	public static CacheManager getCacheManager() {
		return component("cacheManager");
	}

	/** The host's home directory. */
	public static File getConfluenceHome() {
		return settingsManager().getHomeDirectory();
	}

	/** The current user, or null when anonymous. */
	public static ConfluenceUser getConfluenceUser() {
		return AuthenticatedUserThreadLocal.get();
	}

	/** The user with the user name, or null. */
	public static ConfluenceUser getConfluenceUser(String username) {
		return userAccessor().getUserByName(username);
	}

	/** The user with the key, or null (also for a null key). */
	public static ConfluenceUser getConfluenceUser(UserKey userKey) {
		return userAccessor().getUserByKey(userKey);
	}

	/** The user with the key text, or null. */
	public static ConfluenceUser getConfluenceUserByUserKey(String userKey) {
		return getConfluenceUser(getUserKey(userKey));
	}

	/** The servlet context path, e.g. "/wiki". */
	public static String getContextPath() {
		return settingsManager().getContextPath();
	}

	/** The cookies of the current request by name (empty outside a request). */
	public static Map<String, String> getCookieMap() {
		Map<String, String> cookies = new HashMap<>();
		HttpServletRequest request = ServletContextThreadLocal.getRequest();
		if (request != null && request.getCookies() != null) {
			for (Cookie cookie : request.getCookies()) {
				cookies.put(cookie.getName(), cookie.getValue());
			}
		}
		return cookies;
	}

	/** When the page was created. */
	public static Date getCreationDate(AbstractPage abstractPage) {
		return abstractPage.getCreationDate();
	}

	/** The current version of the page. */
	public static AbstractPage getCurrent(AbstractPage abstractPage) {
		return (AbstractPage) abstractPage.getLatestVersion();
	}

	/** The number of the current version of the page. */
	public static int getCurrentVersionNumber(AbstractPage abstractPage) {
		return abstractPage.getLatestVersion().getVersion();
	}

	/** Images for mails. */
	public static DataSourceFactory getDataSourceFactory() {
		return component("dataSourceFactory");
	}

	/** A date formatter for the time zone. */
	public static DateFormatter getDateFormatter(TimeZone timeZone) {
		return new DateFormatter(timeZone);
	}

	/** All descendants of the page. */
	public static List<Page> getDescendants(Page page) {
		return page.getDescendants();
	}

	/** The group with the name, or null. */
	public static Group getGroup(String groupName) {
		return userAccessor().getGroup(groupName);
	}

	/** The members of the group. */
	public static List<User> getGroupMembers(String groupName) {
		return new ArrayList<>(userAccessor().getMembers(groupName));
	}

	/** The parameter of the current request, or null. */
	public static String getHttpRequestParameter(String name) {
		HttpServletRequest request = ServletContextThreadLocal.getRequest();
		return request == null ? null : request.getParameter(name);
	}

	/** The host's search index. */
	public static ConfluenceIndexManager getIndexManager() {
		return component("searchIndex");
	}

	/** When the page was last modified. */
	public static Date getLastModificationDate(AbstractPage abstractPage) {
		return abstractPage.getLastModificationDate();
	}

	/** The host's sender of watcher notifications. */
	public static NotificationsSender getNotificationsSender() {
		return component("notificationsSender");
	}

	/** The edit restrictions of the page, or null. */
	public static ContentPermissionSet getPageEditRestrictions(AbstractPage abstractPage) {
		return abstractPage.getContentPermissionSet(ContentPermission.EDIT_PERMISSION);
	}

	/** An HTML link to the page. */
	public static String getPageLinkHTML(AbstractPage abstractPage) {
		return "<a href=\"" + HtmlUtil.htmlEncode(getBaseUrl() + getPageURL(abstractPage)) + "\">"
				+ HtmlUtil.htmlEncode(abstractPage.getDisplayTitle()) + "</a>";
	}

	/** The host's page manager. */
	public static PageManager getPageManager() {
		return component("pageManager");
	}

	/** The page or blog post of the id text, or null. */
	public static AbstractPage getPageOrBlogPost(String pageIdAsString) {
		return pageIdAsString != null && pageIdAsString.matches("\\d+")
				? getPageOrBlogPost(Long.parseLong(pageIdAsString)) : null;
	}

	/** The page or blog post of the id, or null. */
	public static AbstractPage getPageOrBlogPost(long pageId) {
		return getPageManager().getAbstractPage(pageId);
	}

	/** The page's URL relative to the base URL. */
	public static String getPageURL(AbstractPage abstractPage) {
		return getPageURL(abstractPage.getId());
	}

	/** The URL of the page id relative to the base URL. */
	public static String getPageURL(long pageId) {
		return "/pages/viewpage.action?pageId=" + pageId;
	}

	/** The given version of the page, or null. */
	public static ContentEntityObject getPageVersion(AbstractPage abstractPage, int version) {
		return getPageManager().getPageVersion(abstractPage, version);
	}

	/** The view restrictions of the page, or null. */
	public static ContentPermissionSet getPageViewRestrictions(AbstractPage abstractPage) {
		return abstractPage.getContentPermissionSet(ContentPermission.VIEW_PERMISSION);
	}

	/** The parent of the page, or null at the top level. */
	public static Page getParent(Page page) {
		return page.getParent();
	}

	/** The version before this one, or null. */
	public static AbstractPage getPreviousVersion(AbstractPage abstractPage) {
		return getPageManager().getPreviousVersion(abstractPage);
	}

	/** The number of the version before this one, or 0. */
	public static int getPreviousVersionNumber(AbstractPage abstractPage) {
		AbstractPage previous = getPreviousVersion(abstractPage);
		return previous == null ? 0 : previous.getVersion();
	}

	/** The text stored on the page under the key, or null. */
	public static String getRawData(String key, AbstractPage abstractPage) {
		return contentPropertyManager().getStringProperty(abstractPage, key);
	}

	/** A render context for the page. */
	public static RenderContext getRenderContext(AbstractPage abstractPage) {
		return abstractPage.toPageContext();
	}

	/** The space of the page, or null. */
	public static Space getSpace(AbstractPage abstractPage) {
		return abstractPage == null ? null : abstractPage.getSpace();
	}

	/** The space of the key, or null. */
	public static Space getSpace(String spaceKey) {
		return spaceManager().getSpace(spaceKey);
	}

	/** The home page of the page's space. */
	public static Page getSpaceHomePage(Page page) {
		return getSpaceHomePage(page.getSpace());
	}

	/** The home page of the space, or null. */
	public static Page getSpaceHomePage(Space space) {
		return space == null ? null : space.getHomePage();
	}

	/** The home page of the space of the key, or null. */
	public static Page getSpaceHomePage(String spaceKey) {
		return getSpaceHomePage(getSpace(spaceKey));
	}

	/** The key of the page's space, or null. */
	public static String getSpaceKey(AbstractPage abstractPage) {
		return abstractPage == null ? null : abstractPage.getSpaceKey();
	}

	/** The key of the current space of the page id, or null. */
	public static String getSpaceKey(long pageId) {
		return getSpaceKey(getPageOrBlogPost(pageId));
	}

	/** The name of the space of the key, or null. */
	public static String getSpaceName(String spaceKey) {
		Space space = getSpace(spaceKey);
		return space == null ? null : space.getName();
	}

	/** The host's space permissions. */
	public static SpacePermissionManager getSpacePermissionManager() {
		return component("spacePermissionManager");
	}

	/** Now, in the system time zone. */
	public static Calendar getSystemTimeNow() {
		return Calendar.getInstance(getSystemTimeZone());
	}

	/** The system time zone. */
	public static TimeZone getSystemTimeZone() {
		return TimeZone.getDefault();
	}

	/** The i18n text of the key; an unknown key gives the key. */
	public static String getText(String key) {
		return i18n().getText(key);
	}

	/** The i18n text of the key with arguments. */
	public static String getText(String key, List<?> args) {
		return getText(key, args.toArray());
	}

	/** The i18n text of the key with arguments. */
	public static String getText(String key, Object[] args) {
		return i18n().getText(key, args);
	}

	/** The current user's time zone. */
	public static TimeZone getTimeZone() {
		return getUserTimeZone();
	}

	/** The page's URL path, context path included. */
	public static String getUrlPath(AbstractPage abstractPage) {
		return getContextPath() + getPageURL(abstractPage);
	}

	/** The key of the user, or null. */
	public static UserKey getUserKey(ConfluenceUser user) {
		return user == null ? null : user.getKey();
	}

	/** The key with the text. */
	public static UserKey getUserKey(String userKey) {
		return new UserKey(userKey);
	}

	/** The current user's key text, or null. */
	public static String getUserKeyString() {
		return getUserKeyString(getConfluenceUser());
	}

	/** The user's key text, or null. */
	public static String getUserKeyString(ConfluenceUser user) {
		return user == null ? null : user.getKey().getStringValue();
	}

	/** The current user's name, or null. */
	public static String getUsername() {
		return isAnonymousUser() ? null : getConfluenceUser().getName();
	}

	/** The current user's preferences. */
	public static ConfluenceUserPreferences getUserPreferences() {
		return userAccessor().getConfluenceUserPreferences(getConfluenceUser());
	}

	/** Now, in the current user's time zone. */
	public static Calendar getUserTimeNow() {
		return Calendar.getInstance(getUserTimeZone());
	}

	/** The current user's time zone; users here keep the system time zone. */
	public static TimeZone getUserTimeZone() {
		return getSystemTimeZone();
	}

	/** The host's body converter. */
	public static XhtmlContent getXhtmlContent() {
		return component("xhtmlContent");
	}

	/** True when the page has the label. */
	public static boolean hasLabel(AbstractPage abstractPage, String label) {
		return abstractPage.getLabels().contains(new Label(label));
	}

	/** True when no user is logged in. */
	public static boolean isAnonymousUser() {
		return getConfluenceUser() == null;
	}

	/** True when the page's parent is the space home page. */
	public static boolean isChildOfHome(Page page) {
		return isHomePage(page.getParent());
	}

	/** True when the current user is a host administrator. */
	public static boolean isConfluenceAdministrator() {
		return permissionManager().isAdministrator(getConfluenceUser());
	}

	/** True when the page is in the trash. */
	public static boolean isDeleted(AbstractPage abstractPage) {
		return abstractPage.isDeleted();
	}

	/** True when the user is in the group (false for a null group). */
	public static boolean isGroupMember(ConfluenceUser user, String groupName) {
		return groupName != null && userAccessor().hasMembership(groupName, user);
	}

	/** True when the current user is in the group. */
	public static boolean isGroupMember(String groupName) {
		return isGroupMember(getConfluenceUser(), groupName);
	}

	/** True when the page is its space's home page (false for null). */
	public static boolean isHomePage(Page page) {
		Page homePage = page == null ? null : getSpaceHomePage(page);
		return homePage != null && homePage.getId() == page.getId();
	}

	/** True for pages, false for blog posts and null. */
	public static boolean isPage(AbstractPage abstractPage) {
		return abstractPage instanceof Page;
	}

	/** True when the page is the root or lies under it. */
	public static boolean isPageInSubtree(Page page, Page root) {
		for (Page ancestor = page; ancestor != null && root != null; ancestor = ancestor.getParent()) {
			if (ancestor.getId() == root.getId()) {
				return true;
			}
		}
		return false;
	}

	/** True when the text can be a label. */
	public static boolean isValidLabelName(String label) {
		return Label.isValidLabelName(label);
	}

	/** Indexes the pages (not blog posts) of the space again. */
	public static void reindexSpacePagesOnly(String spaceKey) {
		getAllPages(getSpace(spaceKey)).forEach(getIndexManager()::index);
	}

	/** Drops the older versions of the page's attachments. */
	public static void removeHistoricalAttachmentVersions(AbstractPage abstractPage) {
		abstractPage.getAttachments().forEach(attachment -> attachment.getPreviousVersions().clear());
	}

	/** Drops the history versions of the page. */
	public static void removeHistoricalVersions(AbstractPage abstractPage) {
		abstractPage.getPreviousVersions().clear();
	}

	/** Removes the label from the page; a null label is ignored. */
	public static void removeLabel(String label, AbstractPage abstractPage) {
		if (label != null) {
			labelManager().removeLabel(abstractPage, new Label(label));
		}
	}

	/** Removes each label from the page. */
	public static void removeLabels(Collection<String> labels, AbstractPage abstractPage) {
		labels.forEach(label -> removeLabel(label, abstractPage));
	}

	/** Stores a content property of the page. */
	public static void saveContentProperty(Page page, String name, String value) {
		contentPropertyManager().setStringProperty(page, name, value);
	}

	/** Saves the body as a new version of the page with the version comment. */
	public static void savePage(AbstractPage abstractPage, String body, String versionComment, boolean suppressEvents) {
		getPageManager().saveNewVersion(abstractPage, body, versionComment, suppressEvents);
	}

	/** Stores text on the page under the key; null clears it. */
	public static void saveRawData(String key, String value, AbstractPage abstractPage) {
		contentPropertyManager().setStringProperty(abstractPage, key, value);
	}

	/** Replaces the page's restrictions of the type; an empty collection lifts them. */
	public static void setContentPermissions(Collection<ContentPermission> permissions, AbstractPage abstractPage,
			String type) {
		permissionManager().setContentPermissions(permissions, abstractPage, type);
	}

	/** Makes the user current for this thread. */
	public static void setUser(ConfluenceUser user) {
		AuthenticatedUserThreadLocal.set(user);
	}

	/** True when the space of the key has at least one of the categories. */
	public static boolean spaceHasAnyCategory(String spaceKey, List<String> categories) {
		Space space = getSpace(spaceKey);
		return space != null && categories.stream().anyMatch(space.getCategories()::contains);
	}

	/** The text URL-encoded (UTF-8). */
	public static String urlEncode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8);
	}

	@SuppressWarnings("unchecked")
	private static <T> T component(String name) {
		return (T) ContainerManager.getComponent(name);
	}

	private static ContentPropertyManager contentPropertyManager() {
		return component("contentPropertyManager");
	}

	private static I18NBean i18n() {
		return component("i18NBean");
	}

	private static LabelManager labelManager() {
		return component("labelManager");
	}

	private static PermissionManager permissionManager() {
		return component("permissionManager");
	}

	private static SettingsManager settingsManager() {
		return component("settingsManager");
	}

	private static SpaceManager spaceManager() {
		return component("spaceManager");
	}

	private static UserAccessor userAccessor() {
		return component("userAccessor");
	}
}
