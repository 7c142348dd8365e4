// Stand-in for the platform's kd.bos.metadata.devportal.AppLangItemBuilder: gathers an app's
// multi-language items (app, menus, function packets), each a JSONObject of its LocaleString properties.
package kd.bos.metadata.devportal;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

public class AppLangItemBuilder {
	private final DomainModelBinder binder;
	private final Map<String, Map<String, JSONObject>> results = new HashMap<>();
	private AppMetadata meta;

	public AppLangItemBuilder(DomainModelBinder binder) {
		this.binder = binder;
	}

	public void build(String appId) {
		meta = AppMetaServiceHelper.loadAppMetadataById(appId);
	}

	public void buildAppItemsEx() {
		Map<String, JSONObject> app = new LinkedHashMap<>();
		Map<String, JSONObject> menus = new LinkedHashMap<>();
		Map<String, JSONObject> funcs = new LinkedHashMap<>();
		if (meta != null) {
			app.put(meta.getId(), item(meta.getName(), meta.getAppElement().getDescription()));
			for (AppMenuElement menu : meta.getAppMenus()) {
				menus.put(menu.getId(), item(menu.getName(), menu.getDescription()));
			}
			for (AppFunctionPacketElement func : meta.getAppFunctionPackets()) {
				funcs.put(func.getId(), item(func.getName(), null));
			}
		}
		results.put("app", app);
		results.put("menus", menus);
		results.put("funcs", funcs);
	}

	public Map<String, Map<String, JSONObject>> splitReuslts() {
		return results;
	}

	private static JSONObject item(Object name, Object description) {
		JSONObject item = new JSONObject();
		item.put("name", name);
		if (description != null) {
			item.put("description", description);
		}
		return item;
	}
}
