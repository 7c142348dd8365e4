// Stand-in for the platform's kd.bos.context.RequestContext: the one current request, set by the host.
package kd.bos.context;

import kd.bos.lang.Lang;

public class RequestContext {
	private static final RequestContext CURRENT = new RequestContext();
	private Lang lang = Lang.zh_CN;
	private String tenantId;
	private String accountId;

	public static RequestContext get() {
		return CURRENT;
	}

	public Lang getLang() {
		return lang;
	}

	/** (host) */
	public void setLang(Lang lang) {
		this.lang = lang;
	}

	public String getTenantId() {
		return tenantId;
	}

	/** (host) */
	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getAccountId() {
		return accountId;
	}

	/** (host) */
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
}
