// Stand-in for the host program's API (not the real host): the runner commands that work on the host's content and users.
package host;

import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.mail.MailSink;
import com.atlassian.confluence.pages.AbstractPage;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.ContentPermission;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.ConfluenceUser;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.mywork.service.LocalNotificationService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Commands on users, spaces and content, done as the host does them for the current user.
 */
class HostCommands {
	private final HostRunner runner;
	private ConfluenceUser currentUser;

	HostCommands(HostRunner runner) {
		this.runner = runner;
	}

	/**
	 * Makes the user chosen with "as" the current one again (jobs and requests may change it).
	 */
	void becomeCurrentUser() {
		AuthenticatedUserThreadLocal.set(currentUser);
	}

	private PageManager pages() {
		return (PageManager) Host.get("pageManager");
	}

	private UserAccessor users() {
		return (UserAccessor) Host.get("userAccessor");
	}

	/**
	 * The content with the id, checked for the current user's view or edit permission.
	 */
	AbstractPage page(String id, boolean edit) {
		AbstractPage page = id == null || !id.matches("\\d+") ? null : pages().getAbstractPage(Long.parseLong(id));
		if (page == null) {
			throw new IllegalArgumentException("no page " + id);
		}
		PermissionManager permissions = (PermissionManager) Host.get("permissionManager");
		if (!(edit ? permissions.canEdit(currentUser, page) : permissions.canView(currentUser, page))) {
			throw new IllegalArgumentException("not permitted: " + currentUser + " on page " + id);
		}
		return page;
	}

	private String space(String key) {
		if (((SpaceManager) Host.get("spaceManager")).getSpace(key) == null) {
			throw new IllegalArgumentException("no space " + key);
		}
		return key;
	}

	private static Long id(String id) {
		return id == null ? null : Long.valueOf(id);
	}

	/**
	 * Runs a content or user command; false when the name is not one.
	 */
	boolean run(String name, List<String> words, Map<String, String> options) {
		String first = words.isEmpty() ? null : words.get(0);
		switch (name) {
		case "user":
			ConfluenceUser user = users().createUser(first, first,
					options.getOrDefault("email", first + "@example.com"));
			if (words.contains("admin")) {
				users().addMembership(UserAccessor.ADMINISTRATORS, user);
			}
			for (String group : options.getOrDefault("groups", "").split(",")) {
				if (!group.isEmpty()) {
					users().addMembership(group, user);
				}
			}
			break;
		case "space":
			List<ConfluenceUser> admins = new ArrayList<>();
			for (String admin : options.getOrDefault("admins", "").split(",")) {
				if (!admin.isEmpty()) {
					admins.add(users().getUserByName(admin));
				}
			}
			List<String> categories = ((SpaceManager) Host.get("spaceManager"))
					.createSpace(first, options.getOrDefault("name", first), admins).getCategories();
			for (String category : options.getOrDefault("categories", "").split(",")) {
				if (!category.isEmpty()) {
					categories.add(category);
				}
			}
			break;
		case "as":
			currentUser = "anonymous".equals(first) ? null : users().getUserByName(first);
			if (currentUser == null && !"anonymous".equals(first)) {
				throw new IllegalArgumentException("no user " + first);
			}
			break;
		case "page":
			pages().createPage(Long.parseLong(first), space(words.get(1)), words.get(2), id(options.get("parent")),
					options.getOrDefault("body", ""));
			break;
		case "blog":
			pages().createBlogPost(Long.parseLong(first), space(words.get(1)), words.get(2), options.getOrDefault("body", ""));
			break;
		case "edit":
			AbstractPage edited = page(first, true);
			pages().saveNewVersion(edited, options.getOrDefault("body", edited.getBodyAsString()), null, false);
			runner.print("version " + edited.getVersion());
			break;
		case "view":
			pages().viewPage(page(first, false));
			break;
		case "trash":
			pages().trashPage(page(first, true));
			break;
		case "restore":
			pages().restorePage(page(first, true));
			break;
		case "move":
			pages().movePage(page(first, true), space(words.get(1)), id(options.get("parent")));
			break;
		case "comment":
			pages().addComment(page(first, false), words.get(1));
			break;
		case "attach":
			runner.print("version " + pages().attach(page(first, true), words.get(1)).getVersion());
			break;
		case "restrict":
			restrict(page(first, true), words);
			break;
		case "pass":
			pages().passDays(Integer.parseInt(first));
			((HostActiveObjects) Host.get("activeObjects")).passDays(Integer.parseInt(first));
			break;
		case "index":
			page(first, false);
			((SearchIndex) Host.get("searchIndex")).getFields(Long.parseLong(first))
					.forEach((field, values) -> runner.print(field + ": " + String.join(", ", values)));
			break;
		case "show":
			show(page(first, false));
			break;
		case "notifications":
			((LocalNotificationService) Host.get("localNotificationService")).getNotifications(first).forEach(runner::print);
			break;
		case "mail":
			List<MailSink.Mail> sent = ((MailSink) Host.get("mailSink")).getSent();
			sent.forEach(runner::print);
			sent.clear();
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Restricts viewing or editing to the named users and groups (none: no restriction).
	 */
	private void restrict(AbstractPage page, List<String> words) {
		String type = "view".equals(words.get(1)) ? ContentPermission.VIEW_PERMISSION : ContentPermission.EDIT_PERMISSION;
		List<ContentPermission> permissions = new ArrayList<>();
		for (String name : words.subList(2, words.size())) {
			ConfluenceUser user = users().getUserByName(name);
			permissions.add(user != null ? ContentPermission.createUserPermission(type, user)
					: ContentPermission.createGroupPermission(type, name));
		}
		((PermissionManager) Host.get("permissionManager")).setContentPermissions(permissions, page, type);
	}

	/**
	 * Prints the content as the host holds it.
	 */
	private void show(AbstractPage page) {
		runner.print(page.getType() + " " + page.getId() + " \"" + page.getTitle() + "\" space " + page.getSpaceKey()
				+ (page instanceof Page && ((Page) page).getParent() != null ? " parent " + ((Page) page).getParent().getId() : "")
				+ " version " + page.getVersion() + (page.isDeleted() ? " trashed" : ""));
		runner.print("labels: " + page.getLabels());
		if (!page.getWatchers().isEmpty()) {
			runner.print("watchers: " + page.getWatchers());
		}
		if (!page.getPreviousVersions().isEmpty()) {
			runner.print("history: " + page.getPreviousVersions().stream().map(v -> v.getVersion()).toList());
		}
		page.getAttachments().forEach(a -> runner.print("attachment " + a.getFileName() + " version " + a.getVersion()
				+ " history " + a.getPreviousVersions()));
		for (String type : new String[] { ContentPermission.VIEW_PERMISSION, ContentPermission.EDIT_PERMISSION }) {
			if (page.getContentPermissionSet(type) != null && !page.getContentPermissionSet(type).isEmpty()) {
				runner.print("restriction: " + page.getContentPermissionSet(type));
			}
		}
		((ContentPropertyManager) Host.get("contentPropertyManager")).getProperties(page)
				.forEach((key, value) -> runner.print("property " + key + ": " + value));
	}
}
