// Stand-in for the platform's kd.bos.metadata.domainmodel.DomainModelType: a metadata model type by name.
package kd.bos.metadata.domainmodel;

public class DomainModelType {
	private final String name;

	private DomainModelType(String name) {
		this.name = name;
	}

	public static DomainModelType getDomainModelType(String name, boolean throwIfMissing) {
		return new DomainModelType(name);
	}
}
