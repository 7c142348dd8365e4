// Stand-in for the platform's kd.bos.db.DBType.
package kd.bos.db;

public enum DBType {
	PostgreSQL, H2
}
