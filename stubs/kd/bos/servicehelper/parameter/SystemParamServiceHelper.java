// Stand-in for the platform's kd.bos.servicehelper.parameter.SystemParamServiceHelper: an app's
// parameters are the JSON object in the System property appparam.<appId>.
package kd.bos.servicehelper.parameter;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.entity.param.AppParam;

public class SystemParamServiceHelper {
	public static Map<String, Object> loadAppParameterFromCache(AppParam param) {
		String json = System.getProperty("appparam." + param.getAppId());
		return json == null ? null : JSON.parseObject(json);
	}
}
