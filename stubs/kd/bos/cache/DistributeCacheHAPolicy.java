// Stand-in for the platform's kd.bos.cache.DistributeCacheHAPolicy: how a distributed cache is kept;
// the in-memory stand-in cache needs none of it.
package kd.bos.cache;

public class DistributeCacheHAPolicy {
	public DistributeCacheHAPolicy(boolean autoReload, boolean localCache) {
	}
}
