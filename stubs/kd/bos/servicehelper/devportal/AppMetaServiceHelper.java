// Stand-in for the platform's kd.bos.servicehelper.devportal.AppMetaServiceHelper: app metadata kept
// in memory as serialized copies (app id -> bytes); saving also writes the app's bos_devportal_bizapp row.
package kd.bos.servicehelper.devportal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.metadata.devportal.AppElement;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AppMetaServiceHelper {
	private static final Map<String, byte[]> APPS = new ConcurrentHashMap<>();

	public static Map<String, Object> save(AppMetadata meta) {
		meta.setModifyDate(new Date());
		APPS.put(meta.getId(), toBytes(meta));
		DynamicObject row = BusinessDataServiceHelper.loadSingle(meta.getId(), "bos_devportal_bizapp");
		if (row == null) {
			row = BusinessDataServiceHelper.newDynamicObject("bos_devportal_bizapp");
			row.set("id", meta.getId());
		}
		AppElement element = meta.getAppElement();
		row.set("number", meta.getNumber());
		row.set("name", element.getName());
		row.set("description", element.getDescription());
		row.set("sequence", element.getSeq());
		row.set("image", element.getImage());
		row.set("masterid", meta.getMasterId());
		row.set("type", meta.getDevType());
		row.set("parentid", meta.getParentId());
		row.set("inheritpath", meta.getInheritPath());
		row.set("bizcloud", meta.getBizCloudID());
		row.set("deploystatus", element.getDeployStatus());
		row.set("visible", element.getVisible());
		row.set("isv", meta.getIsv());
		BusinessDataServiceHelper.save(row.getDataEntityType(), new DynamicObject[] { row });
		Map<String, Object> result = new HashMap<>();
		result.put("success", true);
		return result;
	}

	public static AppMetadata loadAppMetadataById(String id) {
		byte[] bytes = id == null ? null : APPS.get(id);
		return bytes == null ? null : fromBytes(bytes);
	}

	public static AppMetadata loadAppMetadataById(String id, boolean withInherit) {
		return loadAppMetadataById(id);
	}

	public static AppMetadata loadAppMetadataFromCacheById(String id, boolean withInherit) {
		return loadAppMetadataById(id);
	}

	public static String serializeToJSONString(AppMetadata meta, Object options) {
		return JSON.toJSONString(meta);
	}

	public static String getSvnUrl() {
		return System.getProperty("svn.url");
	}

	private static byte[] toBytes(AppMetadata meta) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(meta);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	private static AppMetadata fromBytes(byte[] bytes) {
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return (AppMetadata) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
