// Stand-in for the platform's kd.bos.db.DBRoute: which database a statement goes to; here only meta.
package kd.bos.db;

public class DBRoute {
	public static final DBRoute meta = new DBRoute();
}
