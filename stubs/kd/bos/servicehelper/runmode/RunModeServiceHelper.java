// Stand-in for the platform's kd.bos.servicehelper.runmode.RunModeServiceHelper: the run mode's
// blacklists, comma lists in the System properties runmode.blacklist.apps (app numbers),
// runmode.blacklist.clouds (cloud ids) and runmode.blacklist.entities (form numbers).
package kd.bos.servicehelper.runmode;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class RunModeServiceHelper {
	private static final String APPS = "runmode.blacklist.apps";
	private static final String CLOUDS = "runmode.blacklist.clouds";
	private static final String ENTITIES = "runmode.blacklist.entities";

	public static String getAppNumFromBlacklist() {
		return quoted(list(APPS));
	}

	public static String getCloudIdsFromBlackList() {
		return quoted(list(CLOUDS));
	}

	public static QFilter[] getAppIdBlacklistFilters(QFilter[] filters, String field) {
		return notIn(filters, field, idsOf("bos_devportal_bizapp", list(APPS)));
	}

	public static QFilter[] getCloudIdBlacklistFilters(QFilter[] filters, String field) {
		return notIn(filters, field, list(CLOUDS));
	}

	public static QFilter[] getEntityIdBlacklistFilters(QFilter[] filters, String field) {
		return notIn(filters, field, idsOf("bos_formmeta", list(ENTITIES)));
	}

	public static QFilter[] getEntityNumBlacklistFilters(String appNum, QFilter[] filters, String field) {
		return notIn(filters, field, list(ENTITIES));
	}

	private static List<String> list(String key) {
		List<String> items = new ArrayList<>();
		for (String item : System.getProperty(key, "").split(",")) {
			if (!item.trim().isEmpty()) {
				items.add(item.trim());
			}
		}
		return items;
	}

	private static String quoted(List<String> items) {
		StringBuilder sb = new StringBuilder();
		for (String item : items) {
			sb.append(sb.length() == 0 ? "" : ",").append('\'').append(item).append('\'');
		}
		return sb.toString();
	}

	private static List<String> idsOf(String entity, List<String> numbers) {
		List<String> ids = new ArrayList<>();
		if (!numbers.isEmpty()) {
			for (DynamicObject row : QueryServiceHelper.query(entity, "id",
					new QFilter[] { new QFilter("number", "in", numbers) })) {
				ids.add(row.getString("id"));
			}
		}
		return ids;
	}

	private static QFilter[] notIn(QFilter[] filters, String field, List<String> values) {
		if (values.isEmpty()) {
			return filters;
		}
		QFilter filter = new QFilter(field, "not in", values);
		return filters == null ? new QFilter[] { filter } : ArrayUtils.add(filters, filter);
	}
}
