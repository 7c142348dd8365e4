// Stand-in for the platform's kd.bos.db.DB: the meta database, an H2 database in PostgreSQL mode
// (JDBC URL from the System property db.url), created from meta.sql.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import kd.bos.dataentity.SqlParameter;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class DB {
	private static final String DEFAULT_URL = "jdbc:h2:mem:meta;MODE=PostgreSQL;DB_CLOSE_DELAY=-1;"
			+ "INIT=RUNSCRIPT FROM 'classpath:meta.sql'";
	private static Connection connection;

	/**
	 * The route is ignored: every call shares one connection, opened on first use from db.url or
	 * the in-memory default. The platform's DB, unlike this stub, picks the database by route.
	 */
	private static synchronized Connection connection(DBRoute route) throws SQLException {
		if (connection == null) {
			connection = DriverManager.getConnection(System.getProperty("db.url", DEFAULT_URL));
		}
		return connection;
	}

	public static <T> T query(DBRoute route, String sql, SqlParameter[] params, ResultSetHandler<T> handler) {
		try (PreparedStatement statement = connection(route).prepareStatement(sql)) {
			for (int i = 0; params != null && i < params.length; i++) {
				statement.setObject(i + 1, params[i].getValue());
			}
			try (ResultSet rs = statement.executeQuery()) {
				return handler.handle(rs);
			}
		} catch (SQLException e) {
			throw new KDException(e, BosErrorCode.sQL, e.getMessage());
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** (host) Runs a statement that changes the database. */
	public static int execute(DBRoute route, String sql, Object... params) {
		try (PreparedStatement statement = connection(route).prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				statement.setObject(i + 1, params[i]);
			}
			return statement.executeUpdate();
		} catch (SQLException e) {
			throw new KDException(e, BosErrorCode.sQL, e.getMessage());
		}
	}

	public static DBType getDBType(DBRoute route) {
		try {
			String product = connection(route).getMetaData().getDatabaseProductName();
			return product.toLowerCase().contains("postgres") ? DBType.PostgreSQL : DBType.H2;
		} catch (SQLException e) {
			throw new KDException(e, BosErrorCode.sQL, e.getMessage());
		}
	}
}
