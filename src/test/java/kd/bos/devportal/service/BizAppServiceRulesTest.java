/*
 * Pins the branches under the service jobs by switching one setting at a time with the inherited
 * with helper and checking what appears or vanishes among the seeded apps, clouds, forms and
 * menus. Tests that change the request language or account id restore them in finally blocks, so
 * later tests again run in zh_CN with no account.
 */
package kd.bos.devportal.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.devportal.example.SamplePortal;
import kd.bos.entity.tree.TreeNode;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;

/**
 * The rules and branches that the jobs rest on: search, runtime build, blacklists and product model,
 * the portal cache, app numbers, the subsystem tree and the error paths.
 */
class BizAppServiceRulesTest extends PortalTestSupport {
	/**
	 * These are setting keys passed to with. Their values turn runtime-build mode and the special
	 * version on.
	 */
	private static final String RUNTIME_BUILD = "appmeta.runtimebuild.enable";
	private static final String SPECIAL_VERSION = "appparam.83bfebc8000037ac";

	/**
	 * Each helper runs its own search and keeps only the ids of one result section.
	 */
	private List<String> searchedApps(String key) {
		return ids(((JSONObject) service.searchAppAndMenu(key)).getJSONArray("apps"));
	}

	private List<String> searchedMenus(String key) {
		return ids(((JSONObject) service.searchAppAndMenu(key)).getJSONArray("menus"));
	}

	@Test
	void searchUsesSpellingDictionaryOnlyInChinese() throws Exception {
		// cg matches the short form of APP01's spelling, and CGDD matches M02's short form despite
		// its upper case.
		assertEquals(Collections.singletonList("APP01"), searchedApps("cg"));
		assertEquals(Collections.singletonList("M02"), searchedMenus("CGDD"));
		with("use.spelldict", "false", () -> assertTrue(searchedApps("cg").isEmpty()));
		// In en_US the dictionary no longer matches, but the English name Purchase still matches
		// Purch.
		RequestContext.get().setLang(Lang.en_US);
		try {
			assertTrue(searchedApps("cg").isEmpty());
			assertEquals(Collections.singletonList("APP01"), searchedApps("Purch"));
		} finally {
			RequestContext.get().setLang(Lang.zh_CN);
		}
	}

	@Test
	void searchRetriesKeyWithoutSpacesAndQuotes() {
		// The space and the quote are dropped before matching, so "采购 订单" finds M02 and "采购'管理"
		// finds APP01.
		assertEquals(Collections.singletonList("M02"), searchedMenus("采购 订单"));
		assertEquals(Collections.singletonList("APP01"), searchedApps("采购'管理"));
	}

	@Test
	void specialVersionSearchesThePlatformCloudToo() throws Exception {
		// By default neither names nor dictionary spellings reach the system cloud's apps and
		// menus. Only the name searches are checked again with the special version on.
		assertTrue(searchedApps("开发").isEmpty());
		assertTrue(searchedMenus("控件").isEmpty());
		assertTrue(searchedApps("kfpt").isEmpty());
		assertTrue(searchedMenus("kjfa").isEmpty());
		with(SPECIAL_VERSION, "{\"isyzjspecialversion\":true}", () -> {
			assertEquals(Collections.singletonList("APP02"), searchedApps("开发"));
			assertEquals(Collections.singletonList("M03"), searchedMenus("控件"));
		});
	}

	@Test
	void runtimeBuildReadsRuntimeTableLessBlacklistAndProductModel() throws Exception {
		// In runtime-build mode the lists come from runtime rows, so APP04 and APP03, which have
		// none, drop out.
		with(RUNTIME_BUILD, "true", () -> {
			assertEquals(Arrays.asList("APP01", "APP02"), service.getSysAppsId());
			assertEquals(Collections.singletonList("APP01"), service.getAppsIdByCloudId("CLOUD01"));
			// Blacklisting devp by number leaves the system cloud with no runtime app, and the
			// true form then returns null. The false form still returns APP03.
			with("runmode.blacklist.apps", "devp", () -> {
				assertEquals(Collections.singletonList("sm"), service.getSysAppsNumber());
				assertTrue(service.getAppsRuntimeInfoByCloudId(SamplePortal.BOS_CLOUD, true) == null);
				assertEquals(Collections.singletonList("APP03"),
						ids(service.getAppsRuntimeInfoByCloudId(SamplePortal.BOS_CLOUD, false)));
			});
			// The product-model exclusion also works by app number.
			with("productmodel.exclude.apps", "sm", () -> assertEquals(Collections.singletonList("APP02"),
					service.getSysAppsId()));
			assertEquals(Arrays.asList("APP02", "APP03"),
					ids(service.getAppsRuntimeInfoByCloudId(SamplePortal.BOS_CLOUD, false)));
		});
	}

	@Test
	void blacklistAndProductModelFilterAppsCloudsAndForms() throws Exception {
		// The blacklisted extension is left out of the page's total as well, leaving 1 of 2.
		with("runmode.blacklist.apps", "sm_ext", () -> {
			assertEquals(Collections.singletonList("APP01"), service.getAllBizAppIdsByCloudID("CLOUD01"));
			assertEquals(1, service.getAppListInfo(new QFilter[] { new QFilter("bizcloud", "=", "CLOUD01") }, null, false, null,
					0, 10).get("total"));
		});
		with("productmodel.exclude.apps", "sm", () -> assertFalse(service.getAllBizAppIds().contains("APP01")));
		with("runmode.blacklist.clouds", "CLOUD01", () -> assertEquals(
				Collections.singletonList(SamplePortal.BOS_CLOUD), ids(service.getCloudsInfo())));
		with("productmodel.exclude.clouds", SamplePortal.BOS_CLOUD, () -> assertEquals(1,
				service.getSysAppsRuntimeInfoGroupByCloud().size()));
		// Of the three runtime forms FORM03, FORM01 and FORM02, the blacklist on sm_supplier
		// leaves a total of 2.
		with("runmode.blacklist.entities", "sm_supplier", () -> {
			assertEquals(Collections.singletonList("FORM01"), service.getFormsIdByAppId("APP01"));
			assertEquals(2, service.getFormListInfo(null, null, true, null, 0, 10).get("total"));
		});
		with("productmodel.exclude.forms", "sm_order", () -> {
			assertEquals(Collections.singletonList("sm_supplier"), service.getDesigntimeAllFormIdsByAppId("APP01"));
			assertEquals(Collections.singletonList("FORM02"), service.getFormsIdByAppId("APP01"));
		});
	}

	@Test
	void portalAppInfoIsCachedUntilSpecialVersionFlagChanges() throws Exception {
		// The portal result is cached under the account. Under the cloud blacklist the cached text
		// stays unchanged, but switching the special-version flag rebuilds it. The blacklist then
		// applies, and the system cloud comes first.
		RequestContext.get().setAccountId("cache-account");
		try {
			String cached = service.getAllAppInfo();
			with("runmode.blacklist.clouds", "CLOUD01", () -> {
				assertEquals(cached, service.getAllAppInfo());
				with(SPECIAL_VERSION, "{\"isyzjspecialversion\":true}", () -> {
					String rebuilt = service.getAllAppInfo();
					assertNotEquals(cached, rebuilt);
					assertEquals(SamplePortal.BOS_CLOUD, JSON.parseArray(rebuilt).getJSONArray(0).getJSONObject(0)
							.getString("id"));
				});
			});
		} finally {
			RequestContext.get().setAccountId(null);
		}
	}

	@Test
	void runtimeBuildReadsAppGroupTables() throws Exception {
		// A different account from the cache test keeps that test's cached portal result out of
		// this one.
		RequestContext.get().setAccountId("group-account");
		try {
			with(RUNTIME_BUILD, "true", () -> {
				// Group gray reads the gray runtime tables, which hold only APP02 and its gray
				// name. A group name containing a semicolon is rejected with
				// IllegalArgumentException.
				List<Object> apps = JSON.parseArray(service.getAppGroupAllAppInfo("gray"));
				assertEquals(Collections.singletonList("APP02"), ids(apps));
				assertEquals("开发平台（灰度）", ((JSONObject) apps.get(0)).getJSONObject("name").getString("zh_CN"));
				assertThrows(IllegalArgumentException.class, () -> service.getAppGroupAllAppInfo("gray;drop"));
				// With the appgroup setting, getAllAppInfo itself reads the gray tables. The
				// second cloud array holds the system cloud first and devp second.
				with("appgroup", "gray", () -> assertEquals("开发平台（灰度）", JSON.parseArray(service.getAllAppInfo())
						.getJSONArray(1).getJSONObject(1).getJSONObject("name").getString("zh_CN")));
			});
		} finally {
			RequestContext.get().setAccountId(null);
		}
	}

	@Test
	void autoNumbersTakeNextFreeOneAndCutLongOnes() throws Exception {
		// sm is taken in CLOUD01, so sm1 follows. In the system cloud it is still free.
		assertEquals("sm1", service.autoAppNumber("CLOUD01", "sm", "_ext"));
		assertEquals("sm", service.autoAppNumber(SamplePortal.BOS_CLOUD, "sm", "_ext"));
		// The 30-character input keeps its suffix and cuts the base to 21 letters, giving 25
		// characters.
		String cut = service.autoAppNumber("CLOUD01", "abcdefghijklmnopqrstuvwxyz_ext", "_ext");
		assertEquals("abcdefghijklmnopqrstu_ext", cut);
		// For isv abc the number is lowercased and prefixed with abc_ once, even when it already
		// starts with that prefix. For the isv of the seeded apps no prefix is added.
		with("isv", "abc", () -> {
			assertEquals("abc_sm_ext", service.autoExtendedNumber("SM"));
			assertEquals("abc_sm_ext", service.autoExtendedNumber("abc_sm"));
		});
		with("isv", "kingdee", () -> assertEquals("sm_ext", service.autoExtendedNumber("sm")));
	}

	@Test
	void subsysTreeFiltersAppsAndDropsEmptyClouds() {
		// Filtering on APP02 drops CLOUD01, which has no app left. Filtering on IND01 keeps only
		// APP01.
		TreeNode onlyDevp = service.getSubsysTree(null, new String[] { "APP02" }, null, "app", false);
		assertEquals(Collections.singletonList(SamplePortal.BOS_CLOUD), ids(onlyDevp.getChildren()));
		TreeNode retail = service.getSubsysTree(null, null, "IND01", "app", false);
		assertEquals(Collections.singletonList("APP01"), ids(retail.getChildren().get(0).getChildren()));
		// With leaf type cloud, the app filter does not remove CLOUD01. The cloud node comes back
		// with null children.
		TreeNode clouds = service.getSubsysTree(new String[] { "CLOUD01" }, new String[] { "APP02" }, null, "cloud",
				false);
		assertEquals(Collections.singletonList("CLOUD01"), ids(clouds.getChildren()));
		assertNull(clouds.getChildren().get(0).getChildren());
	}

	@Test
	void errorPathsGiveFalseEmptyOrNull() {
		// A blank file name or a null stream makes deployment return false. The lookups below
		// answer false, empty or null for empty or unknown keys rather than throwing.
		assertFalse(service.deployCustomerCtlSchema("SCH03", " ", new ByteArrayInputStream(new byte[1])));
		assertFalse(service.deployCustomerCtlSchema("SCH03", "a.js", null));
		assertFalse(service.isAllUserApp(""));
		assertFalse(service.isAllUserApp("nosuchapp"));
		assertNull(service.getAppRuntimeInfo("nosuchapp"));
		assertTrue(service.getCustomerCtlResourcesBySchemaId("no_such_form").isEmpty());
		assertNull(service.getAppIdByFormId("no_such_form"));
		assertNull(service.getSVNPathByAppNumber("nosuchapp"));
	}
}
