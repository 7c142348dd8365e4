// Stand-in for the platform's kd.bos.servicehelper.ControlSchemaServiceHelper: the attachments of a
// record, kept in memory (record id -> name and size of each file).
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ControlSchemaServiceHelper {
	static final Map<String, List<Map<String, Object>>> ATTACHMENTS = new ConcurrentHashMap<>();

	public static List<Map<String, Object>> getAttachments(String formId, String pkId, String attachKey) {
		return new ArrayList<>(ATTACHMENTS.getOrDefault(pkId, new ArrayList<>()));
	}
}
