// Stand-in for the platform's kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType: an entity's
// name and the properties its rows have been given.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.LinkedHashSet;
import java.util.Set;

public class DynamicObjectType {
	private final String name;
	private final Set<String> properties = new LinkedHashSet<>();

	public DynamicObjectType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Set<String> getProperties() {
		return properties;
	}
}
