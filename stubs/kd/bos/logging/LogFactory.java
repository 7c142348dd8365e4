// Stand-in for the platform's kd.bos.logging.LogFactory, on java.util.logging.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogFactory {
	public static Log getLog(String name) {
		Logger logger = Logger.getLogger(name);
		return new Log() {
			@Override
			public void debug(String msg) {
				logger.fine(msg);
			}

			@Override
			public void error(String msg, Throwable t) {
				logger.log(Level.SEVERE, msg, t);
			}
		};
	}
}
