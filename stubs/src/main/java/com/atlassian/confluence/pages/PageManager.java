// Stand-in for the host program's API (not the real host): pages and blog posts.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.event.events.content.attachment.AttachmentUpdateEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostCreateEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostRemoveEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostRestoreEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostUpdateEvent;
import com.atlassian.confluence.event.events.content.blogpost.BlogPostViewEvent;
import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageMoveEvent;
import com.atlassian.confluence.event.events.content.page.PageRemoveEvent;
import com.atlassian.confluence.event.events.content.page.PageRestoreEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.confluence.event.events.content.page.PageViewEvent;
import com.atlassian.confluence.search.ConfluenceIndexManager;
import com.atlassian.confluence.spaces.Space;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.event.api.EventPublisher;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

/**
 * Keeps pages and blog posts. Changes are made as the current user, publish the event the host
 * publishes, and then index the content.
 */
public class PageManager {
	private final Map<Long, AbstractPage> contents = new TreeMap<>();
	private final SpaceManager spaceManager;
	private final EventPublisher eventPublisher;
	private final ConfluenceIndexManager indexManager;

	/** A page manager over the spaces, publishing and indexing through the given services. */
	public PageManager(SpaceManager spaceManager, EventPublisher eventPublisher, ConfluenceIndexManager indexManager) {
		this.spaceManager = spaceManager;
		this.eventPublisher = eventPublisher;
		this.indexManager = indexManager;
	}

	/** Creates a page (parentId null: top level); the first top-level page of a space becomes its home page. */
	public Page createPage(long id, String spaceKey, String title, Long parentId, String body) {
		Space space = spaceManager.getSpace(spaceKey);
		Page page = new Page(id, title, body, AuthenticatedUserThreadLocal.get(), space);
		page.setParent(parentId == null ? null : (Page) getAbstractPage(parentId));
		if (parentId == null && space.getHomePage() == null) {
			space.setHomePage(page);
		}
		contents.put(id, page);
		publishAndIndex(page, new PageCreateEvent(page));
		return page;
	}

	/** Creates a blog post. */
	public BlogPost createBlogPost(long id, String spaceKey, String title, String body) {
		BlogPost blogPost = new BlogPost(id, title, body, AuthenticatedUserThreadLocal.get(),
				spaceManager.getSpace(spaceKey));
		contents.put(id, blogPost);
		publishAndIndex(blogPost, new BlogPostCreateEvent(blogPost));
		return blogPost;
	}

	/**
	 * Saves the body as a new version (the old one goes to history; the version comment is not kept);
	 * suppressEvents skips the update event.
	 */
	public void saveNewVersion(AbstractPage page, String body, String versionComment, boolean suppressEvents) {
		page.saveNewVersion(body);
		if (!suppressEvents) {
			eventPublisher.publish(event(page, PageUpdateEvent::new, BlogPostUpdateEvent::new));
		}
		indexManager.index(page);
	}

	/** A view of the content by the current user. */
	public void viewPage(AbstractPage page) {
		eventPublisher.publish(event(page, PageViewEvent::new, BlogPostViewEvent::new));
	}

	/** Puts the content in the trash; the children of a page move up to its parent. */
	public void trashPage(AbstractPage page) {
		page.setDeleted(true);
		if (page instanceof Page trashed) {
			trashed.getChildren().forEach(child -> child.setParent(trashed.getParent()));
		}
		eventPublisher.publish(event(page, PageRemoveEvent::new, BlogPostRemoveEvent::new));
	}

	/** Takes the content out of the trash; a page whose parent is gone returns to the top level. */
	public void restorePage(AbstractPage page) {
		page.setDeleted(false);
		if (page instanceof Page restored && restored.getParent() != null && restored.getParent().isDeleted()) {
			restored.setParent(null);
		}
		publishAndIndex(page, event(page, PageRestoreEvent::new, BlogPostRestoreEvent::new));
	}

	/** Moves the content (with a page's descendants) to the space, a page under the parent (null: top level). */
	public void movePage(AbstractPage page, String spaceKey, Long parentId) {
		Space oldSpace = page.getSpace();
		List<AbstractPage> moved = new ArrayList<>(List.of(page));
		if (page instanceof Page movedPage) {
			movedPage.setParent(parentId == null ? null : (Page) getAbstractPage(parentId));
			moved.addAll(movedPage.getDescendants());
		}
		moved.forEach(content -> content.setSpace(spaceManager.getSpace(spaceKey)));
		if (page instanceof Page movedPage) {
			eventPublisher.publish(new PageMoveEvent(movedPage, oldSpace));
		}
		moved.forEach(indexManager::index);
	}

	/** Adds a comment. */
	public void addComment(AbstractPage page, String text) {
		page.getComments().add(text);
	}

	/** Attaches the file; when already attached, adds a new version (AttachmentUpdateEvent). */
	public Attachment attach(AbstractPage page, String fileName) {
		Attachment attachment = page.getAttachment(fileName);
		if (attachment == null) {
			attachment = new Attachment(fileName, page);
			page.getAttachments().add(attachment);
		} else {
			attachment.newVersion();
			eventPublisher.publish(new AttachmentUpdateEvent(attachment));
		}
		return attachment;
	}

	/** The page or blog post with the id (trashed ones included), or null. */
	public AbstractPage getAbstractPage(long id) {
		return contents.get(id);
	}

	/** Makes the days pass for all content, trashed included: its dates move back. */
	public void passDays(int days) {
		contents.values().forEach(content -> content.passDays(days));
	}

	/** The content not in the trash, by id; spaceKey null: of all spaces. */
	public List<AbstractPage> getContent(String spaceKey) {
		return contents.values().stream()
				.filter(c -> !c.isDeleted() && (spaceKey == null || spaceKey.equals(c.getSpaceKey()))).toList();
	}

	/** The number of comments on the content. */
	public int getCommentCountOnPage(long id) {
		AbstractPage page = getAbstractPage(id);
		return page == null ? 0 : page.getComments().size();
	}

	/** Up to max contents of the space, most recently modified first. */
	public List<ContentEntityObject> getRecentlyModifiedEntities(String spaceKey, int max) {
		return getContent(spaceKey).stream()
				.sorted(Comparator.comparing(ContentEntityObject::getLastModificationDate).reversed())
				.limit(max).map(ContentEntityObject.class::cast).toList();
	}

	/** The given version of the content (current or history), or null. */
	public AbstractPage getPageVersion(AbstractPage page, int version) {
		ContentEntityObject latest = page.getLatestVersion();
		List<ContentEntityObject> versions = new ArrayList<>(latest.getPreviousVersions());
		versions.add(latest);
		return (AbstractPage) versions.stream().filter(v -> v.getVersion() == version).findFirst().orElse(null);
	}

	/** The version before this one, or null. */
	public AbstractPage getPreviousVersion(AbstractPage page) {
		return getPageVersion(page, page.getVersion() - 1);
	}

	private void publishAndIndex(AbstractPage page, Object event) {
		eventPublisher.publish(event);
		indexManager.index(page);
	}

	private static Object event(AbstractPage content, Function<Page, Object> pageEvent,
			Function<BlogPost, Object> blogPostEvent) {
		return content instanceof Page page ? pageEvent.apply(page) : blogPostEvent.apply((BlogPost) content);
	}
}
