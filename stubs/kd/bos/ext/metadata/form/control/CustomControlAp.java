// Stand-in for the platform's kd.bos.ext.metadata.form.control.CustomControlAp: a custom control and its schema.
package kd.bos.ext.metadata.form.control;

import java.util.Map;

import kd.bos.entity.CtlSchemaInfo;
import kd.bos.metadata.form.ControlAp;

public class CustomControlAp extends ControlAp<Map<String, Object>> {
	private CtlSchemaInfo ctlSchemaInfo;

	public CtlSchemaInfo getCtlSchemaInfo() {
		return ctlSchemaInfo;
	}

	public void setCtlSchemaInfo(CtlSchemaInfo ctlSchemaInfo) {
		this.ctlSchemaInfo = ctlSchemaInfo;
	}
}
