// Stand-in for the platform's kd.bos.entity.CtlSchemaInfo: the schema of a custom control.
package kd.bos.entity;

import java.io.Serializable;

public class CtlSchemaInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String schemaId;
	private String isvId;
	private String schemaName;
	private String moduleId;

	public String getSchemaId() {
		return schemaId;
	}

	public void setSchemaId(String schemaId) {
		this.schemaId = schemaId;
	}

	public String getIsvId() {
		return isvId;
	}

	public void setIsvId(String isvId) {
		this.isvId = isvId;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}
}
