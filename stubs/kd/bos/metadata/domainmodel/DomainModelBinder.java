// Stand-in for the platform's kd.bos.metadata.domainmodel.DomainModelBinder: binds metadata of a model type.
package kd.bos.metadata.domainmodel;

public class DomainModelBinder {
	private final DomainModelType domainModelType;

	public DomainModelBinder(DomainModelType domainModelType) {
		this.domainModelType = domainModelType;
	}
}
