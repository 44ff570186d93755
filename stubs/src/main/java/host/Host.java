// Stand-in for the host program's API (not the real host): creates and registers the host services.
package host;

import com.atlassian.bandana.BandanaManager;
import com.atlassian.cache.CacheManager;
import com.atlassian.confluence.api.service.search.CQLSearchService;
import com.atlassian.confluence.core.ContentPropertyManager;
import com.atlassian.confluence.labels.LabelManager;
import com.atlassian.confluence.mail.DataSourceFactory;
import com.atlassian.confluence.mail.MailSink;
import com.atlassian.confluence.mail.notification.NotificationsSender;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.security.SpacePermissionManager;
import com.atlassian.confluence.setup.settings.SettingsManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.user.AuthenticatedUserThreadLocal;
import com.atlassian.confluence.user.UserAccessor;
import com.atlassian.confluence.util.i18n.I18NBean;
import com.atlassian.confluence.xhtml.api.XhtmlContent;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.mywork.service.LocalNotificationService;
import com.atlassian.spring.container.ContainerManager;
import com.atlassian.upm.api.license.PluginLicenseManager;

/**
 * The host's services, reached by name through ContainerManager.
 */
public class Host {
	/** Creates a fresh set of services, registers them and logs out the current user. */
	public static void start() {
		// Each call builds new service objects and registers them under the same names, so get
		// then returns these fresh objects; the current thread's user is cleared first.
		AuthenticatedUserThreadLocal.set(null);
		UserAccessor userAccessor = new UserAccessor();
		SpaceManager spaceManager = new SpaceManager();
		EventPublisher eventPublisher = new EventPublisher();
		SearchIndex searchIndex = new SearchIndex();
		PageManager pageManager = new PageManager(spaceManager, eventPublisher, searchIndex);
		MailSink mailSink = new MailSink();
		register("userAccessor", userAccessor);
		register("spaceManager", spaceManager);
		register("eventPublisher", eventPublisher);
		register("searchIndex", searchIndex);
		register("pageManager", pageManager);
		register("mailSink", mailSink);
		register("notificationsSender", new NotificationsSender(mailSink));
		register("permissionManager", new PermissionManager(userAccessor));
		register("spacePermissionManager", new SpacePermissionManager());
		register("labelManager", new LabelManager(searchIndex));
		register("contentPropertyManager", new ContentPropertyManager());
		register("bandanaManager", new BandanaManager());
		register("cacheManager", new CacheManager());
		register("i18NBean", new I18NBean());
		register("settingsManager", new SettingsManager());
		register("cqlSearchService", new CQLSearchService(searchIndex, pageManager));
		register("localNotificationService", new LocalNotificationService());
		register("pluginLicenseManager", new PluginLicenseManager());
		register("dataSourceFactory", new DataSourceFactory());
		register("xhtmlContent", new XhtmlContent());
	}

	/** The service registered under the name. */
	public static Object get(String name) {
		return ContainerManager.getComponent(name);
	}

	private static void register(String name, Object service) {
		ContainerManager.registerComponent(name, service);
	}
}
