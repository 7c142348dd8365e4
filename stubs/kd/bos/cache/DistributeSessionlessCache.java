// Stand-in for the platform's kd.bos.cache.DistributeSessionlessCache: an in-memory cache of
// values by type and key.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {
	private final Map<String, Map<String, Object>> values = new ConcurrentHashMap<>();

	public Object get(String type, String key) {
		return values.getOrDefault(type, new ConcurrentHashMap<>()).get(key);
	}

	public void put(String type, String key, Object value) {
		values.computeIfAbsent(type, k -> new ConcurrentHashMap<>()).put(key, value);
	}
}
