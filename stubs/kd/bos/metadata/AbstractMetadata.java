// Stand-in for the platform's kd.bos.metadata.AbstractMetadata: a piece of metadata with id, key (its number) and name.
package kd.bos.metadata;

import kd.bos.dataentity.entity.LocaleString;

public abstract class AbstractMetadata {
	private String id;
	private String key;
	private LocaleString name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}
}
