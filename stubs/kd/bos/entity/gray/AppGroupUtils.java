// Stand-in for the platform's kd.bos.entity.gray.AppGroupUtils: the current app group, System property appgroup.
package kd.bos.entity.gray;

import kd.bos.dataentity.utils.StringUtils;

public class AppGroupUtils {
	public static String getCurrentAppGroup() {
		return System.getProperty("appgroup");
	}

	public static boolean isGrayGroup() {
		String group = getCurrentAppGroup();
		return StringUtils.isNotBlank(group) && !"defaultGroup".equals(group);
	}
}
