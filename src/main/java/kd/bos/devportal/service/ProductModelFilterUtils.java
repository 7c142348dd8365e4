/*
 * Reads the tenant's product-model parameters, which list clouds by id and apps and forms by
 * number, and turns them into exclusions on queries. getExcluded splits a comma-separated
 * parameter into trimmed, non-blank items. The string methods append these items, quoted, to an
 * existing list, and the QFilter methods add one not-in condition. For apps and forms, the id
 * variants first look up the ids that belong to the excluded numbers, while the number variants
 * use the items as they stand.
 */
package kd.bos.devportal.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.session.SystemPropertyUtils;

/**
 * 产品模型过滤：产品模型指明部署的产品不包含的云、应用和表单（租户参数，逗号分隔）
 */
public class ProductModelFilterUtils {
	private static final String EXCLUDE_CLOUDS = "productmodel.exclude.clouds"; // 云ID
	private static final String EXCLUDE_APPS = "productmodel.exclude.apps"; // 应用编码
	private static final String EXCLUDE_FORMS = "productmodel.exclude.forms"; // 表单编码

	/**
	 * 在带引号的应用编码列表后追加产品模型不包含的应用编码
	 */
	public static String appendAppNumFilterStr(String appNums) {
		return appendQuoted(appNums, getExcluded(EXCLUDE_APPS));
	}

	/**
	 * 在带引号的云ID列表后追加产品模型不包含的云ID
	 */
	public static String appendCloudIdFilterStr(String cloudIds) {
		return appendQuoted(cloudIds, getExcluded(EXCLUDE_CLOUDS));
	}

	public static QFilter[] appendAppIdQFilter(QFilter[] filters, String field) {
		return appendNotIn(filters, field, getIdsByNumbers("bos_devportal_bizapp", getExcluded(EXCLUDE_APPS)));
	}

	public static QFilter[] appendCloudIdQFilter(QFilter[] filters, String field) {
		return appendNotIn(filters, field, getExcluded(EXCLUDE_CLOUDS));
	}

	public static QFilter[] appendFormIdFilters(String field, QFilter[] filters, String appId) {
		return appendNotIn(filters, field, getIdsByNumbers("bos_formmeta", getExcluded(EXCLUDE_FORMS)));
	}

	public static QFilter[] appendFormNumFilters(String field, QFilter[] filters, String appId) {
		return appendNotIn(filters, field, getExcluded(EXCLUDE_FORMS));
	}

	private static List<String> getExcluded(String key) {
		List<String> items = new ArrayList<>();
		String value = SystemPropertyUtils.getProptyByTenant(key, RequestContext.get().getTenantId());
		if (StringUtils.isNotBlank(value)) {
			// Example: " a, ,b " gives [a, b]. A blank or missing parameter gives an empty list.
			for (String item : value.split(",")) {
				if (StringUtils.isNotBlank(item)) {
					items.add(item.trim());
				}
			}
		}
		return items;
	}

	private static String appendQuoted(String filterStr, List<String> items) {
		StringBuilder sb = new StringBuilder(filterStr == null ? "" : filterStr);
		for (String item : items) {
			// A comma goes before an item only when the builder already holds text. Example: "'x'"
			// with [y] gives "'x','y'", and null with [y, z] gives "'y','z'".
			sb.append(sb.length() == 0 ? "" : ",").append('\'').append(item).append('\'');
		}
		return sb.toString();
	}

	private static List<String> getIdsByNumbers(String entity, List<String> numbers) {
		List<String> ids = new ArrayList<>();
		// An empty list skips the query entirely. Numbers with no matching row contribute no id.
		if (!numbers.isEmpty()) {
			for (DynamicObject row : QueryServiceHelper.query(entity, "id",
					new QFilter[] { new QFilter("number", "in", numbers) })) {
				ids.add(row.getString("id"));
			}
		}
		return ids;
	}

	private static QFilter[] appendNotIn(QFilter[] filters, String field, List<String> values) {
		// With nothing to exclude, the input array comes back unchanged (null included), so
		// queries stay as they were.
		if (values.isEmpty()) {
			return filters;
		}
		QFilter filter = new QFilter(field, "not in", values);
		// A null filters array gives a one-element array holding only the exclusion.
		return filters == null ? new QFilter[] { filter } : ArrayUtils.add(filters, filter);
	}
}
