// Stand-in for the platform's kd.bos.logging.Log.
package kd.bos.logging;

public interface Log {
	void debug(String msg);

	void error(String msg, Throwable t);
}
