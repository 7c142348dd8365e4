// Stand-in for the platform's kd.bos.metadata.dao.MetadataDao: form metadata in memory by id and by
// number, and the portal's app info cached per account.
package kd.bos.metadata.dao;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.form.FormMetadata;

public class MetadataDao {
	private static final Map<String, AbstractMetadata> BY_ID = new HashMap<>();
	private static final Map<String, String> ID_BY_NUMBER = new HashMap<>();
	private static final Map<String, String> PORTAL_APPS = new HashMap<>();

	/** (host) */
	public static void save(AbstractMetadata meta) {
		BY_ID.put(meta.getId(), meta);
		ID_BY_NUMBER.put(meta.getKey(), meta.getId());
	}

	public static AbstractMetadata readMeta(String id, MetaCategory category) {
		return BY_ID.get(id);
	}

	public static String getIdByNumber(String number, MetaCategory category) {
		return ID_BY_NUMBER.get(number);
	}

	public static String getNumberById(String id) {
		AbstractMetadata meta = BY_ID.get(id);
		return meta == null ? null : meta.getKey();
	}

	public static String getAppIdByFormId(String formId) {
		AbstractMetadata meta = BY_ID.get(formId);
		return meta instanceof FormMetadata ? ((FormMetadata) meta).getBizappId() : null;
	}

	public static String getAllPortalAppCache() {
		return PORTAL_APPS.get(RequestContext.get().getAccountId());
	}

	public static void putAllPortalAppCache(String portalAppInfo) {
		PORTAL_APPS.put(RequestContext.get().getAccountId(), portalAppInfo);
	}
}
