/*
 * Checks one service job per test against the seeded sample portal. Each test uses the service
 * object and the ids and with helpers inherited from PortalTestSupport. Expected ids and names
 * trace back to the seed data: the cloud and app sequence order, the one industry on APP01, the
 * runtime rows that exist only for sm and devp, and APP03 as the only app seeded with deploy
 * status "1".
 */
package kd.bos.devportal.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.devportal.example.SamplePortal;
import kd.bos.entity.tree.TreeNode;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ControlSchemaServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

/**
 * One test a job of BizAppServiceImpl, on the sample portal.
 */
class BizAppServiceJobsTest extends PortalTestSupport {
	/**
	 * A short alias for the system cloud id used in many assertions.
	 */
	private static final String BOS = SamplePortal.BOS_CLOUD;

	@Test
	void searchesAppsAndMenusByKeyword() {
		// M01's name also contains the keyword. Only M02, the menu that opens a form, is expected
		// among the menus.
		JSONObject result = (JSONObject) service.searchAppAndMenu("采购");
		assertEquals("采购管理", result.getJSONArray("apps").getJSONObject(0).getString("name"));
		assertEquals("供应链云", result.getJSONArray("apps").getJSONObject(0).getString("cloudName"));
		assertEquals(Collections.singletonList("M02"), ids(result.getJSONArray("menus")));
	}

	@Test
	void buildsSubsystemTree() {
		// With leaf type form, the tree runs cloud, app, form. Clouds come in sequence order, and
		// under CLOUD01 come APP01 and APP04 (sequences 1 and 3). APP01's leaves are FORM01 and
		// FORM02, and each leaf carries the leaf type as its data.
		TreeNode root = service.getSubsysTree(null, null, null, "form", false);
		TreeNode scm = root.getChildren().get(0);
		assertEquals(Arrays.asList("CLOUD01", BOS), ids(root.getChildren()));
		assertEquals(Arrays.asList("APP01", "APP04"), ids(scm.getChildren()));
		assertEquals(Arrays.asList("FORM01", "FORM02"), ids(scm.getChildren().get(0).getChildren()));
		assertEquals("form", scm.getChildren().get(0).getChildren().get(0).getData());

		// The empty cloud array still yields both clouds. Only APP01 and APP02 appear, the two
		// apps with runtime rows.
		TreeNode runtime = service.getRuntimeSubsysTree(new String[0], null, null, "app");
		assertEquals(Collections.singletonList("APP01"), ids(runtime.getChildren().get(0).getChildren()));
		assertEquals(Collections.singletonList("APP02"), ids(runtime.getChildren().get(1).getChildren()));
		// With only the visibility flag set, APP03 returns even though it is not deployed.
		TreeNode visible = service.getSubsysTree(null, null, null, "app", false, true, false);
		assertTrue(ids(visible.getChildren().get(1).getChildren()).contains("APP03"));
	}

	@Test
	void pagesAppAndFormLists() {
		// Both CLOUD01 apps match, so total is 2. Sorted by sequence they are APP01 (1) then APP04
		// (3), and start 1 skips APP01.
		Map<String, Object> apps = service.getAppListInfo(new QFilter[] { new QFilter("bizcloud", "=", "CLOUD01") },
				null, false, "sequence", 1, 5);
		assertEquals(2, apps.get("total"));
		assertEquals(Collections.singletonList("APP04"), ids((List<?>) apps.get("rows")));
		// IND01 is attached only to APP01, so the industry filter leaves one runtime app.
		assertEquals(Collections.singletonList("APP01"), ids((List<?>) service.getRuntimeAppListInfo(null, "IND01",
				null, 0, 10).get("rows")));
		// By number, the form order is abc_sm_report (FORM04), ide_controlschema (FORM03),
		// sm_order, sm_supplier. A limit of 2 keeps only the first two.
		Map<String, Object> forms = service.getFormListInfo(null, null, false, "number", 0, 2);
		assertEquals(Arrays.asList("FORM04", "FORM03"), ids((List<?>) forms.get("rows")));
		// The runtime list leaves out FORM04 of the extension app. The other three keep the same
		// number order.
		assertEquals(Arrays.asList("FORM03", "FORM01", "FORM02"),
				ids((List<?>) service.getRuntimeFormListInfo(null, null, "number", 0, 10).get("rows")));
	}

	@Test
	void findsCloudAndAppOfFormNumber() {
		// The argument is a form number. appId in the result holds the app number sm, while
		// bizappid holds the id.
		JSONObject info = (JSONObject) service.getCloudAndAppInfoByFormId("sm_order");
		assertEquals("scm", info.getString("cloudnumber"));
		assertEquals("APP01", info.getString("bizappid"));
		assertEquals("sm", info.getString("appId"));
		assertNull(service.getCloudAndAppInfoByFormId("no_such_form"));
	}

	@Test
	void createsExtensionAppsWithNextFreeNumber() {
		// ai_ext is free for the first extension of ai. The second call finds it taken and gets
		// ai_ext1, and keeps the explicit id it was given.
		Map<String, Object> first = service.createExtAppMetadata("APP03", null);
		Map<String, Object> second = service.createExtAppMetadata("APP03", "EXTAI2");
		assertEquals(true, first.get("success"));
		assertEquals("ai_ext", first.get("extappnum"));
		assertEquals("ai_ext1", second.get("extappnum"));
		assertEquals("EXTAI2", second.get("extappid"));
		AppMetadata ext = AppMetaServiceHelper.loadAppMetadataById("EXTAI2");
		// The created extension mirrors the seeded one: dev type "2", the master as both master id
		// and inherit path, and the master's cloud.
		assertEquals("2", ext.getDevType());
		assertEquals("APP03", ext.getMasterId());
		assertEquals("APP03", ext.getInheritPath());
		assertEquals(BOS, ext.getBizCloudID());
	}

	@Test
	void tellsCustomerMadeForms() {
		// sm_order has no isv, while abc_sm_report carries the isv abc.
		assertFalse(service.isCustomForm("sm_order"));
		assertTrue(service.isCustomForm("abc_sm_report"));
	}

	@Test
	void listsFormsOfApp() {
		assertEquals(Arrays.asList("FORM01", "FORM02"), service.getFormsIdByAppId("APP01"));
		Map<String, Object> form = service.getFormsRuntimeInfoByAppId("APP01").get(0);
		assertEquals("采购订单", form.get("name"));
		assertEquals("sm_order", form.get("number"));
		// The extension's design-time forms list its master's forms first, then its own.
		assertEquals(Arrays.asList("sm_order", "sm_supplier", "abc_sm_report"),
				service.getDesigntimeAllFormIdsByAppId("APP04"));
		assertEquals(Arrays.asList("FORM01", "FORM02"), ids(service.getAllFormsByAppID("APP01")));
	}

	@Test
	void listsEnabledApps() {
		// APP03, not deployed, is the only seeded app missing. The extension APP04 is included.
		assertEquals(Arrays.asList("APP01", "APP02", "APP04"), service.getSysAppsId());
		assertEquals(Arrays.asList("sm", "devp", "sm_ext"), service.getSysAppsNumber());
		assertEquals(Arrays.asList("APP01", "APP04"), service.getAppsIdByCloudId("CLOUD01"));
	}

	@Test
	void groupsMainConsoleByCloud() {
		// Each cloud group is a JSON string, and each app inside appsinfo is a JSON string too, so
		// both levels are parsed separately. Menus nest: M01 is top level and M02 is its submenu.
		List<String> clouds = service.getSysRuntimeMainConsoleInfoGroupByCloud();
		JSONObject scm = JSON.parseObject(clouds.get(0));
		assertEquals("scm", scm.getJSONObject("cloudinfo").getString("number"));
		JSONObject sm = JSON.parseObject(scm.getJSONArray("appsinfo").getString(0));
		assertEquals("采购管理", sm.getString("name"));
		JSONObject purchasing = sm.getJSONArray("menus").getJSONObject(0);
		assertEquals("M01", purchasing.getString("id"));
		assertEquals("sm_order", purchasing.getJSONArray("submenus").getJSONObject(0).getString("formNumber"));
		assertEquals(Arrays.asList("APP01", "APP04"), ids(service.getAppsRuntimeMainConsoleInfoByCloudId("CLOUD01")));
	}

	@Test
	void givesRuntimeAppsByCloud() {
		List<String> clouds = service.getSysAppsRuntimeInfoGroupByCloud();
		// The no-argument overload gives the same result as passing true.
		assertEquals(clouds, service.getSysAppsRuntimeInfoGroupByCloud(true));
		JSONObject scm = JSON.parseObject(clouds.get(0));
		assertEquals("CLOUD01", scm.getJSONObject("cloudinfo").getString("id"));
		JSONObject sm = JSON.parseObject(scm.getJSONArray("appsinfo").getString(0));
		// The industry comes back as a localized object keyed by language.
		assertEquals("零售", sm.getJSONObject("industry").getString("zh_CN"));
		assertEquals(Arrays.asList("APP01", "APP04"), ids(service.getAppsRuntimeInfoByCloudId("CLOUD01")));
		assertEquals(Collections.singletonList("APP02"), ids(service.getAppsRuntimeInfoByCloudId(BOS, false)));
	}

	@Test
	void givesOneAppsRuntimeInfoAndMenus() {
		// Lookup is by app number. homeNum is APP01's main form number, and allUserApp "1" reads
		// as true.
		JSONObject sm = JSON.parseObject(service.getAppRuntimeInfo("sm"));
		assertEquals("APP01", sm.getString("id"));
		assertEquals("scm", sm.getString("cloudNum"));
		assertEquals("sm_order", sm.getString("homeNum"));
		assertTrue(sm.getBooleanValue("allUserApp"));
		// realRuntime is absent for sm, which has a runtime row, but false for ai, which has none.
		assertFalse(sm.containsKey("realRuntime"));
		assertFalse(JSON.parseObject(service.getAppRuntimeInfo("ai")).getBooleanValue("realRuntime"));

		// Menus come as a flat list with M02 second. Its formId holds the form number, and its
		// entityNumber comes from the ENT01 design row that seed inserted.
		JSONArray menus = JSON.parseArray(service.getAppRuntimeMenusInfo("sm"));
		JSONObject orders = menus.getJSONObject(1);
		assertEquals("sm_order", orders.getString("formId"));
		assertEquals("sm_order_entity", orders.getString("entityNumber"));
		assertEquals("M01", orders.getString("parentId"));
	}

	@Test
	void givesDeprecatedMenusAndPackets() {
		assertEquals(Arrays.asList("M01", "M02"), ids(service.getAppMenusRuntimeInfoById("APP01")));
		// The second packet of APP01 is FP02, the supplier packet.
		JSONObject packet = JSON.parseObject(service.getAppFuncsRuntimeInfoById("APP01").get(1));
		assertEquals("供应商", packet.getString("name"));
		assertNull(service.getAppRuntimeMetaById("APP01"));
	}

	@Test
	void givesAppRecordAndMetadata() {
		DynamicObject app = service.getBizAppByID("APP01");
		assertEquals("sm", app.getString("number"));
		// The industry seen here is the one set on the reloaded app row during seeding.
		assertEquals("IND01", app.getDynamicObject("industry").getString("id"));
		JSONObject meta = JSON.parseObject(service.getAppMetadataByID("APP02"));
		assertEquals("devp", meta.getString("number"));
		assertEquals("M03", meta.getJSONArray("appMenus").getJSONObject(0).getString("id"));
	}

	@Test
	void givesPortalAppInfoGroupedByCloud() throws Exception {
		// With the special-version setting on, each cloud array starts with the cloud itself
		// marked iscloud, followed by its apps. The static flag cache records "true" as text.
		with("appparam.83bfebc8000037ac", "{\"isyzjspecialversion\":true}", () -> {
			JSONArray clouds = JSON.parseArray(service.getAllAppInfo());
			JSONArray scm = clouds.getJSONArray(0);
			assertTrue(scm.getJSONObject(0).getBooleanValue("iscloud"));
			assertEquals("零售", scm.getJSONObject(0).getJSONObject("industry").getString("zh_CN"));
			assertEquals(Arrays.asList("CLOUD01", "APP01", "APP04"), ids(scm));
			assertEquals("1", scm.getJSONObject(1).getString("alluserapp"));
			assertEquals("true", BizAppServiceImpl.getIsyzjspecialversionCache());
		});
		// The cache stores the flag as a string, so putting false reads back "false".
		BizAppServiceImpl.putIsyzjspecialversionCache(false);
		assertEquals("false", BizAppServiceImpl.getIsyzjspecialversionCache());
		// The default group lists every seeded app except APP03.
		assertEquals(Arrays.asList("APP01", "APP02", "APP04"),
				ids(JSON.parseArray(service.getAppGroupAllAppInfo("defaultGroup"))));
	}

	@Test
	void findsAppOfForm() {
		assertEquals("APP01", service.getAppFpRelByFormId("FORM01").getString("bizapp"));
		assertEquals("sm", service.getBizAppByFormID("FORM01").getString("number"));
		assertNull(service.getBizAppByFormID("NOFORM"));
		// By id, FORM04 maps to its own app APP04. By number, abc_sm_report maps to the master
		// APP01.
		assertEquals("APP04", service.getAppIdByFormId("FORM04"));
		assertEquals("APP01", service.getAppIdByFormNum("abc_sm_report"));
		assertEquals("APP01", service.getAppIdByFormNum("sm_supplier"));
		assertNull(service.getAppIdByFormNum("no_such_form"));
	}

	@Test
	void givesDesigntimeAppsOfCloud() {
		// With the last flag true only APP02 remains. Setting it to false brings APP03 back.
		List<Object> active = service.getAppsDesigntimeInfo(BOS, true, true, true);
		assertEquals(Collections.singletonList("APP02"), ids(active));
		assertEquals("kingdee", ((JSONObject) active.get(0)).getString("isv"));
		assertTrue(ids(service.getAppsDesigntimeInfo(BOS, true, true, false)).contains("APP03"));
		assertEquals(Arrays.asList("APP01", "APP04"), ids(service.getAppsDesigntimeInfo("CLOUD01", false, false, false)));
	}

	@Test
	void givesDesigntimeMenusOfApp() {
		List<Object> menus = service.getAppMenusDesigntimeInfoByAppId("APP01");
		// The one-argument form matches onlyVisible true. A blank app id yields an empty list.
		assertEquals(menus, service.getAppMenusDesigntimeInfoByAppId("APP01", true));
		JSONObject purchasing = (JSONObject) JSON.toJSON(menus.get(0));
		JSONObject orders = purchasing.getJSONArray("submenus").getJSONObject(0);
		assertEquals("M02", orders.getString("id"));
		assertEquals("FORM01", orders.getString("formId"));
		assertEquals("sm_order", orders.getString("formNumber"));
		assertTrue(service.getAppMenusDesigntimeInfoByAppId(" ").isEmpty());
	}

	@Test
	void givesAppMultiLanguageData() {
		// Names are keyed by element id under app, appmenus and appfuncs. APP01 has two packets,
		// FP01 and FP02.
		JSONObject data = (JSONObject) JSON.toJSON(service.getAppMultiLangDataByAppId("APP01"));
		assertEquals("Purchase", data.getJSONObject("app").getJSONObject("APP01").getJSONObject("name").getString("en_US"));
		assertEquals("Purchase Orders",
				data.getJSONObject("appmenus").getJSONObject("M02").getJSONObject("name").getString("en_US"));
		assertEquals(2, data.getJSONObject("appfuncs").size());
		// An empty app id gives an empty app map and no modifyDate key at all.
		JSONObject none = (JSONObject) JSON.toJSON(service.getAppMultiLangDataByAppId(""));
		assertTrue(none.getJSONObject("app").isEmpty());
		assertFalse(none.containsKey("modifyDate"));
	}

	@Test
	void listsClouds() {
		// Clouds come in sequence order, and the system cloud has sequence 2.
		assertEquals(Arrays.asList("CLOUD01", BOS), ids(service.getCloudsInfo()));
		JSONObject cloud = JSON.parseObject(service.getCloudInfoById(BOS));
		assertEquals("bos", cloud.getString("number"));
		assertEquals(2, cloud.getIntValue("seq"));
	}

	@Test
	void listsAllApps() {
		// Unlike getSysAppsId, the full app list includes APP03.
		assertTrue(ids(service.getAllBizApps()).containsAll(Arrays.asList("APP01", "APP02", "APP03", "APP04")));
		assertEquals(Arrays.asList("APP01", "APP04"), ids(service.getAllBizAppsByCloudID("CLOUD01")));
		assertEquals(ids(service.getAllBizApps()),
				ids(service.getAllBizAppsByCloudID(Arrays.asList("CLOUD01", BOS))));
		assertEquals(ids(service.getAllBizApps()), service.getAllBizAppIds());
		assertEquals(Arrays.asList("APP01", "APP04"), service.getAllBizAppIdsByCloudID("CLOUD01"));
	}

	@Test
	void givesSvnPathOfApp() throws Exception {
		// APP02 stored a full URL, which comes back as it is. sm stored only /scm/sm, which gives
		// null until svn.url supplies a base and is then appended to it. APP03 has no row at all.
		assertEquals("svn://localhost/bos/devp", service.getSVNPathByAppId("APP02"));
		assertNull(service.getSVNPathByAppNumber("sm"));
		with("svn.url", "svn://localhost/repo", () -> assertEquals("svn://localhost/repo/scm/sm",
				service.getSVNPathByAppNumber("sm")));
		assertNull(service.getSVNPathByAppId("APP03"));
	}

	@Test
	void mapsAppIdAndNumber() {
		assertEquals("devp", service.getAppNumberByAppId("APP02"));
		assertEquals("APP02", service.getAppIdByAppNumber("devp"));
		assertNull(service.getAppIdByAppNumber("nosuchapp"));
	}

	@Test
	void deploysAndListsCustomControls() {
		// SCH02 had no schema record before this call. Deploying it leaves an attachment whose
		// name is the file name and whose size, 42, is the byte count of the stream.
		assertTrue(service.deployCustomerCtlSchema("SCH02", "map.js", new ByteArrayInputStream(new byte[42])));
		DynamicObject record = BusinessDataServiceHelper.loadSingle("ide_controlschema", "id,schemaname",
				new QFilter[] { new QFilter("schemaid", "=", "SCH02") });
		Map<String, Object> file = ControlSchemaServiceHelper.getAttachments("ide_controlschema",
				record.getString("id"), "attachmentpanelap").get(0);
		assertEquals("map.js", file.get("name"));
		assertEquals(42, file.get("size"));

		// SCH01 is the schema of chart1 on sm_order. The lookup by form number returns the
		// control, its schema and the file just deployed. APP02's forms carry no custom control,
		// so its list is empty.
		assertTrue(service.deployCustomerCtlSchema("SCH01", "chart.js", new ByteArrayInputStream(new byte[7])));
		Map<String, Object> chart = service.getCustomerCtlResourcesBySchemaId("sm_order").get(0);
		assertEquals("chart1", chart.get("ctlId"));
		assertEquals("SCH01", chart.get("schemaid"));
		assertEquals("chart.js", ((List<Map<String, Object>>) chart.get("fileInfo")).get(0).get("name"));
		assertEquals("charts", service.getCustomerCtlResourcesByAppId("APP01").get(0).get("moduleId"));
		assertTrue(service.getCustomerCtlResourcesByAppId("APP02").isEmpty());
	}

	@Test
	void tellsAllUserApps() {
		// sm was seeded as all-user and devp was not.
		assertTrue(service.isAllUserApp("sm"));
		assertFalse(service.isAllUserApp("devp"));
	}
}
