// Stand-in for the platform's kd.bos.session.SystemPropertyUtils: tenant settings, read from System properties.
package kd.bos.session;

public class SystemPropertyUtils {
	public static boolean getBooleanExt(String tenantId, String key, boolean defaultValue) {
		String value = getProptyByTenant(key, tenantId);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public static String getProptyByTenant(String key, String tenantId) {
		return System.getProperty(key);
	}
}
