// Stand-in for the host program's API (not the real host): ActiveObjects over net.java.ao's EntityManager on HSQLDB in memory.
package host;

import com.atlassian.activeobjects.external.ActiveObjects;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import net.java.ao.DBParam;
import net.java.ao.DefaultSchemaConfiguration;
import net.java.ao.DisposableDataSource;
import net.java.ao.EntityManager;
import net.java.ao.EntityManagerConfiguration;
import net.java.ao.EntityStreamCallback;
import net.java.ao.Query;
import net.java.ao.RawEntity;
import net.java.ao.SchemaConfiguration;
import net.java.ao.db.HSQLDatabaseProvider;
import net.java.ao.schema.Case;
import net.java.ao.schema.DefaultIndexNameConverter;
import net.java.ao.schema.DefaultSequenceNameConverter;
import net.java.ao.schema.DefaultTriggerNameConverter;
import net.java.ao.schema.DefaultUniqueNameConverter;
import net.java.ao.schema.FieldNameConverter;
import net.java.ao.schema.IndexNameConverter;
import net.java.ao.schema.NameConverters;
import net.java.ao.schema.SequenceNameConverter;
import net.java.ao.schema.TableAnnotationTableNameConverter;
import net.java.ao.schema.TableNameConverter;
import net.java.ao.schema.TriggerNameConverter;
import net.java.ao.schema.UnderscoreFieldNameConverter;
import net.java.ao.schema.UnderscoreTableNameConverter;
import net.java.ao.schema.UniqueNameConverter;
import net.java.ao.schema.info.CachingEntityInfoResolverFactory;
import net.java.ao.schema.info.EntityInfoResolverFactory;

import org.hsqldb.jdbc.JDBCDataSource;

/**
 * The plug-in's entities in a fresh in-memory HSQLDB database.
 */
public class HostActiveObjects implements ActiveObjects {
	private static int databases;

	private final JDBCDataSource jdbc = new JDBCDataSource();
	private final EntityManager entityManager;

	/**
	 * Opens a new, empty database.
	 */
	public HostActiveObjects() {
		jdbc.setUrl("jdbc:hsqldb:mem:ao" + (++databases));
		jdbc.setUser("SA");
		jdbc.setPassword("");
		// dispose returns null and does nothing; every other call goes to the HSQLDB data source.
		DisposableDataSource dataSource = (DisposableDataSource) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { DisposableDataSource.class },
				(proxy, method, args) -> method.getName().equals("dispose") ? null : method.invoke(jdbc, args));
		NameConverters names = new NameConverters() {
			private final TableNameConverter tables = new TableAnnotationTableNameConverter(
					new UnderscoreTableNameConverter(Case.UPPER));
			private final FieldNameConverter fields = new UnderscoreFieldNameConverter(Case.UPPER);

			public TableNameConverter getTableNameConverter() {
				return tables;
			}

			public FieldNameConverter getFieldNameConverter() {
				return fields;
			}

			public SequenceNameConverter getSequenceNameConverter() {
				return new DefaultSequenceNameConverter();
			}

			public TriggerNameConverter getTriggerNameConverter() {
				return new DefaultTriggerNameConverter();
			}

			public IndexNameConverter getIndexNameConverter() {
				return new DefaultIndexNameConverter();
			}

			public UniqueNameConverter getUniqueNameConverter() {
				return new DefaultUniqueNameConverter();
			}
		};
		entityManager = new EntityManager(new HSQLDatabaseProvider(dataSource), new EntityManagerConfiguration() {
			public boolean useWeakCache() {
				return false;
			}

			public NameConverters getNameConverters() {
				return names;
			}

			public SchemaConfiguration getSchemaConfiguration() {
				return new DefaultSchemaConfiguration();
			}

			public EntityInfoResolverFactory getEntityInfoResolverFactory() {
				return new CachingEntityInfoResolverFactory();
			}
		});
	}

	/**
	 * Work on the database that may fail with an SQL error.
	 */
	private interface Sql<R> {
		R run() throws SQLException;
	}

	private static <R> R sql(Sql<R> work) {
		try {
			return work.run();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Makes the days pass for the stored entities: every date and time column moves the days back.
	 */
	public void passDays(int days) {
		// passDays has no counterpart in ActiveObjects. It collects an UPDATE for each DATE or
		// TIMESTAMP column in schema PUBLIC and runs each with -days in DATEADD, so passDays(3)
		// moves every stored date three days earlier. flushAll then drops the entity manager's
		// cached values, so entities already loaded read the moved dates.
		sql(() -> {
			try (Connection connection = jdbc.getConnection()) {
				List<String> updates = new ArrayList<>();
				try (ResultSet columns = connection.getMetaData().getColumns(null, "PUBLIC", null, null)) {
					while (columns.next()) {
						int type = columns.getInt("DATA_TYPE");
						if (type == Types.DATE || type == Types.TIMESTAMP || type == Types.TIMESTAMP_WITH_TIMEZONE) {
							String column = "\"" + columns.getString("COLUMN_NAME") + "\"";
							updates.add("UPDATE \"" + columns.getString("TABLE_NAME") + "\" SET " + column
									+ " = DATEADD('day', CAST(? AS INTEGER), " + column + ")");
						}
					}
				}
				for (String update : updates) {
					try (PreparedStatement statement = connection.prepareStatement(update)) {
						statement.setInt(1, -days);
						statement.executeUpdate();
					}
				}
			}
			entityManager.flushAll();
			return null;
		});
	}

	@SafeVarargs
	public final void migrate(Class<? extends RawEntity<?>>... entities) {
		sql(() -> {
			entityManager.migrate(entities);
			return null;
		});
	}

	public <T extends RawEntity<K>, K> T create(Class<T> type, DBParam... params) {
		return sql(() -> entityManager.create(type, params));
	}

	public <T extends RawEntity<K>, K> T get(Class<T> type, K key) {
		return sql(() -> entityManager.get(type, key));
	}

	public <T extends RawEntity<K>, K> T[] find(Class<T> type) {
		return sql(() -> entityManager.find(type));
	}

	public <T extends RawEntity<K>, K> T[] find(Class<T> type, Query query) {
		return sql(() -> entityManager.find(type, query));
	}

	public <T extends RawEntity<K>, K> void stream(Class<T> type, Query query, EntityStreamCallback<T, K> callback) {
		sql(() -> {
			entityManager.stream(type, query, callback);
			return null;
		});
	}

	public <K> int count(Class<? extends RawEntity<K>> type, Query query) {
		return sql(() -> entityManager.count(type, query));
	}

	public void delete(RawEntity<?>... entities) {
		sql(() -> {
			entityManager.delete(entities);
			return null;
		});
	}
}
