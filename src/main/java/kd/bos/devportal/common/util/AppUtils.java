/*
 * Builds the developer portal's data: the tenant's isv parameter, a tree of clouds, apps and
 * optionally forms, and paged lists of apps and forms. The tree and both lists get their app
 * conditions from getAppFilters, which turns the industry, runtime, visibility and deployment
 * flags into QFilters. The lists then pass their conditions through the run-mode blacklist and the
 * product-model exclusions before loading. getPage cuts one page out of the full loaded array. The
 * tree runs one app query per cloud and one form query per app, so its cost grows with the number
 * of nodes.
 */
package kd.bos.devportal.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.devportal.service.ProductModelFilterUtils;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;
import kd.bos.session.SystemPropertyUtils;

/**
 * 开发门户的应用工具：开发者信息、开发门户树、应用与表单的分页列表
 */
public class AppUtils {
	private static final String BIZCLOUD = "bos_devportal_bizcloud";
	private static final String BIZAPP = "bos_devportal_bizapp";
	private static final String FORMMETA = "bos_formmeta";

	/**
	 * 当前开发者的ISV（租户参数 isv），没有时为空串
	 */
	public static String getDeveloperInfo() {
		String isv = SystemPropertyUtils.getProptyByTenant("isv", RequestContext.get().getTenantId());
		// A missing parameter gives "" rather than null, and surrounding spaces are dropped, so
		// the result is never null.
		return isv == null ? "" : isv.trim();
	}

	public static TreeNode getSubsysTree(String[] bizCloudIds, String[] bizAppIds, String industryId,
			String leafType, boolean isRuntime) {
		// One flag drives all three app conditions: at runtime only visible, deployed,
		// non-extension apps appear, while at design time none of the three applies.
		return getSubsysTree(bizCloudIds, bizAppIds, industryId, leafType, isRuntime, isRuntime, isRuntime);
	}

	/**
	 * 开发门户树：根节点下为云（按序号），云下为应用，leafType为form时应用下为表单；没有应用的云不显示（leafType为cloud时除外）
	 */
	public static TreeNode getSubsysTree(String[] bizCloudIds, String[] bizAppIds, String industryId,
			String leafType, boolean isRuntime, boolean onlyVisible, boolean onlyDeployed) {
		TreeNode root = new TreeNode("", "root", "root");
		List<QFilter> cloudFilters = new ArrayList<>();
		// A null or empty bizCloudIds adds no id condition, so every cloud is loaded.
		if (bizCloudIds != null && bizCloudIds.length > 0) {
			cloudFilters.add(new QFilter("id", "in", bizCloudIds));
		}
		for (DynamicObject cloud : BusinessDataServiceHelper.load(BIZCLOUD, "id,name",
				cloudFilters.toArray(new QFilter[0]), "sequence")) {
			TreeNode cloudNode = newNode(root.getId(), cloud, "cloud");
			// With leafType "cloud" apps are never queried, and every cloud node is kept even when
			// it has no apps.
			if (!"cloud".equals(leafType)) {
				// A new list is built for each cloud, so the bizcloud condition added next does
				// not pile up across iterations.
				List<QFilter> appFilters = getAppFilters(industryId, isRuntime, onlyVisible, onlyDeployed);
				appFilters.add(new QFilter("bizcloud", "=", cloudNode.getId()));
				if (bizAppIds != null && bizAppIds.length > 0) {
					appFilters.add(new QFilter("id", "in", bizAppIds));
				}
				for (DynamicObject app : BusinessDataServiceHelper.load(BIZAPP, "id,name",
						appFilters.toArray(new QFilter[0]), "sequence")) {
					TreeNode appNode = newNode(cloudNode.getId(), app, "app");
					// Only leafType "form" loads forms. They are matched on bizappid and come back
					// without an order.
					if ("form".equals(leafType)) {
						for (DynamicObject form : BusinessDataServiceHelper.load(FORMMETA, "id,name",
								new QFilter[] { new QFilter("bizappid", "=", appNode.getId()) })) {
							appNode.addChild(newNode(appNode.getId(), form, "form"));
						}
					}
					cloudNode.addChild(appNode);
				}
				// A cloud whose app query returned nothing has had no addChild call and is left
				// out of the tree. This test relies on getChildren being null in that case.
				if (cloudNode.getChildren() == null) {
					continue;
				}
			}
			root.addChild(cloudNode);
		}
		return root;
	}

	/**
	 * 应用分页列表：{"total": 符合条件的总数, "rows": 从start起最多limit行}
	 */
	public static Map<String, Object> getAppListInfo(QFilter[] filters, String industryId, boolean isRuntime,
			String orderBy, int start, int limit) {
		// The runtime flag drives all three app conditions, as in the short getSubsysTree.
		List<QFilter> all = getAppFilters(industryId, isRuntime, isRuntime, isRuntime);
		// Caller filters go after the standard conditions; null means there are none.
		if (filters != null) {
			all.addAll(Arrays.asList(filters));
		}
		// Order of steps: the run-mode blacklist on id is applied first, then the product model
		// appends a not-in on the ids of its excluded app numbers.
		QFilter[] appFilters = RunModeServiceHelper.getAppIdBlacklistFilters(all.toArray(new QFilter[0]), "id");
		appFilters = ProductModelFilterUtils.appendAppIdQFilter(appFilters, "id");
		// Every matching app is loaded and paged in memory, so "total" is the full match count,
		// not the page size.
		return getPage(BusinessDataServiceHelper.load(BIZAPP,
				"id,number,name,description,sequence,image,bizcloud,type,deploystatus,visible,isv", appFilters, orderBy),
				start, limit);
	}

	/**
	 * 表单分页列表，行业与运行时条件作用于表单所属的应用
	 */
	public static Map<String, Object> getFormListInfo(QFilter[] filters, String industryId, boolean isRuntime,
			String orderBy, int start, int limit) {
		List<QFilter> all = new ArrayList<>();
		if (filters != null) {
			all.addAll(Arrays.asList(filters));
		}
		// Industry and runtime conditions belong to apps, not forms, so the matching app ids are
		// fetched first and forms are limited to them through bizappid. With a null industryId and
		// isRuntime false there are no app conditions, and no app restriction is added.
		List<QFilter> appFilters = getAppFilters(industryId, isRuntime, isRuntime, isRuntime);
		if (!appFilters.isEmpty()) {
			List<String> appIds = new ArrayList<>();
			for (DynamicObject app : BusinessDataServiceHelper.load(BIZAPP, "id", appFilters.toArray(new QFilter[0]))) {
				appIds.add(app.getString("id"));
			}
			all.add(new QFilter("bizappid", "in", appIds));
		}
		QFilter[] formFilters = RunModeServiceHelper.getEntityIdBlacklistFilters(all.toArray(new QFilter[0]), "id");
		// The product model's excluded form numbers are resolved to ids and added as a not-in on
		// id.
		formFilters = ProductModelFilterUtils.appendFormIdFilters("id", formFilters, null);
		return getPage(BusinessDataServiceHelper.load(FORMMETA, "id,number,name,bizappid,type,modeltype", formFilters,
				orderBy), start, limit);
	}

	/**
	 * Returns a new mutable list on every call, because callers append their own conditions. Each
	 * flag adds its condition independently, and a null industryId adds no industry condition.
	 */
	private static List<QFilter> getAppFilters(String industryId, boolean isRuntime, boolean onlyVisible,
			boolean onlyDeployed) {
		List<QFilter> filters = new ArrayList<>();
		if (industryId != null) {
			filters.add(new QFilter("industry", "=", industryId));
		}
		if (isRuntime) {
			filters.add(new QFilter("type", "!=", "2")); // 运行时不显示扩展应用
		}
		if (onlyVisible) {
			filters.add(new QFilter("visible", "=", "1"));
		}
		if (onlyDeployed) {
			filters.add(new QFilter("deploystatus", "=", "2"));
		}
		return filters;
	}

	/**
	 * data records the node's level ("cloud", "app" or "form"). Id and name come from the row's id
	 * and name fields.
	 */
	private static TreeNode newNode(String parentId, DynamicObject row, String data) {
		TreeNode node = new TreeNode(parentId, row.getString("id"), row.getString("name"));
		node.setData(data);
		return node;
	}

	private static Map<String, Object> getPage(DynamicObject[] rows, int start, int limit) {
		// Both ends are clamped into [0, rows.length], so out-of-range arguments give an empty
		// page instead of an exception. Example: with 25 rows, start 20 and limit 10, from is 20
		// and to is min(30, 25) = 25, giving 5 rows and a total of 25. A negative start counts as
		// 0, and a negative limit gives no rows.
		int from = Math.min(Math.max(start, 0), rows.length);
		int to = Math.min(from + Math.max(limit, 0), rows.length);
		Map<String, Object> result = new HashMap<>();
		result.put("total", rows.length);
		// rows is a subList view backed by the loaded array, not a separate copy.
		result.put("rows", Arrays.asList(rows).subList(from, to));
		return result;
	}
}
