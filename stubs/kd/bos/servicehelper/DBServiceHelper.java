// Stand-in for the platform's kd.bos.servicehelper.DBServiceHelper: new unique ids.
package kd.bos.servicehelper;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

public class DBServiceHelper {
	private static final AtomicLong NEXT = new AtomicLong(System.currentTimeMillis() * 1000);

	public static String genStringId() {
		return Long.toString(NEXT.incrementAndGet(), 36).toUpperCase(Locale.ENGLISH);
	}
}
