// Stand-in for the platform's kd.bos.dataentity.serialization.SerializationUtils, on fastjson.
package kd.bos.dataentity.serialization;

import com.alibaba.fastjson.JSON;

public class SerializationUtils {
	public static String toJsonString(Object obj) {
		return JSON.toJSONString(obj);
	}
}
