// Stand-in for the platform's kd.bos.entity.cache.CacheKeyUtil.
package kd.bos.entity.cache;

import kd.bos.context.RequestContext;

public class CacheKeyUtil {
	public static String getAcctId() {
		return RequestContext.get().getAccountId();
	}
}
