// Stand-in for the platform's kd.bos.dataentity.utils.StringUtils.
package kd.bos.dataentity.utils;

public class StringUtils {
	public static boolean isBlank(Object obj) {
		return obj == null || obj.toString() == null || obj.toString().trim().isEmpty();
	}

	public static boolean isNotBlank(Object obj) {
		return !isBlank(obj);
	}

	public static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
