// Stand-in for the platform's kd.bos.entity.AppMetadataCache: the runtime view of the stored apps
// (the bos_devportal_bizapp rows and their metadata), by app number.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.metadata.devportal.AppElement;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

public class AppMetadataCache {
	private static final ErrorCode NOT_EXIST = new ErrorCode("bos.appMetaDataNotExist", "App %s does not exist.");

	public static Map<String, AppInfo> getAllAppInfo() {
		Map<String, AppInfo> apps = new LinkedHashMap<>();
		for (DynamicObject row : BusinessDataServiceHelper.load("bos_devportal_bizapp", "id", null, "sequence")) {
			AppMetadata meta = AppMetaServiceHelper.loadAppMetadataById(row.getString("id"));
			if (meta != null) {
				apps.put(meta.getNumber(), toAppInfo(meta));
			}
		}
		return apps;
	}

	public static Map<String, AppInfo> getVisibleAndEnableAppInfos() {
		Map<String, AppInfo> apps = getAllAppInfo();
		apps.values().removeIf(app -> !app.isRealRuntime());
		return apps;
	}

	public static AppInfo getAppInfo(String number) {
		return toAppInfo(loadByNumber(number));
	}

	public static List<AppMenuInfo> getAppMenusInfoByAppId(String number) {
		AppMetadata meta = loadByNumber(number);
		List<AppMenuInfo> menus = new ArrayList<>();
		for (AppMenuElement element : meta.getAppMenus()) {
			AppMenuInfo menu = new AppMenuInfo();
			menu.setId(element.getId());
			menu.setParentId(element.getParentId());
			menu.setName(element.getName());
			menu.setFormName(element.getFormName());
			menu.setFormId(element.getFormNumber());
			menus.add(menu);
		}
		return menus;
	}

	public static String getAppNumberById(String id) {
		return AppReader.getAppNumberById(id);
	}

	private static AppMetadata loadByNumber(String number) {
		AppMetadata meta = AppMetaServiceHelper.loadAppMetadataById(AppReader.getAppIdByNumber(number));
		if (meta == null) {
			throw new KDException(NOT_EXIST, number);
		}
		return meta;
	}

	private static AppInfo toAppInfo(AppMetadata meta) {
		AppElement element = meta.getAppElement();
		AppInfo app = new AppInfo();
		app.setAppId(meta.getNumber());
		app.setNumber(meta.getNumber());
		app.setId(meta.getId());
		app.setCloudId(meta.getBizCloudID());
		app.setIsv(meta.getIsv());
		app.setName(element.getName());
		app.setDescription(element.getDescription());
		app.setSeq(element.getSeq());
		app.setImage(element.getImage());
		app.setDeployStatus(element.getDeployStatus());
		app.setRealRuntime("1".equals(element.getVisible()) && "2".equals(element.getDeployStatus()));
		app.setAllUserApp("1".equals(element.getAllUserApp()));
		app.setUserType(element.getUserType());
		app.setHomeId(element.getMainFormID());
		app.setHomeNum(element.getMainFormNumber());
		app.setMainFormType(element.getMainFormType());
		app.setOpenType(element.getOpenType());
		app.setHomeURL(element.getHomeURL());
		app.setDbRoute(element.getDbRoute());
		app.setOrgFunc(element.getOrgFunc());
		return app;
	}
}
