// Stand-in for the platform's kd.bos.lang.Lang: the languages, and the request's current one.
package kd.bos.lang;

import kd.bos.context.RequestContext;

public enum Lang {
	zh_CN, zh_TW, en_US;

	public static Lang get() {
		return RequestContext.get().getLang();
	}
}
