// Stand-in for the platform's kd.bos.db.DBRoute: which database a statement goes to.
package kd.bos.db;

public class DBRoute {
	public static final DBRoute meta = new DBRoute("meta");
	private final String routeKey;

	public DBRoute(String routeKey) {
		this.routeKey = routeKey;
	}

	public String getRouteKey() {
		return routeKey;
	}
}
