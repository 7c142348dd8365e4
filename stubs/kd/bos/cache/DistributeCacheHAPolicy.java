// Stand-in for the platform's kd.bos.cache.DistributeCacheHAPolicy: how a distributed cache is kept.
package kd.bos.cache;

public class DistributeCacheHAPolicy {
	private final boolean autoReload;
	private final boolean localCache;

	public DistributeCacheHAPolicy(boolean autoReload, boolean localCache) {
		this.autoReload = autoReload;
		this.localCache = localCache;
	}

	public boolean isAutoReload() {
		return autoReload;
	}

	public boolean isLocalCache() {
		return localCache;
	}
}
