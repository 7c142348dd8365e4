// Stand-in for the platform's kd.bos.servicehelper.DeployCustomerCtlHelper: stores a custom control's
// file as an attachment of its schema record.
package kd.bos.servicehelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DeployCustomerCtlHelper {
	public static boolean deploy(String appId, String pkId, String fileName, InputStream in) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		try {
			for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
				bytes.write(buffer, 0, n);
			}
		} catch (IOException e) {
			return false;
		}
		Map<String, Object> attachment = new HashMap<>();
		attachment.put("name", fileName);
		attachment.put("size", bytes.size());
		ControlSchemaServiceHelper.ATTACHMENTS.computeIfAbsent(pkId, k -> new ArrayList<>()).add(attachment);
		return true;
	}
}
