// Stand-in for the platform's kd.bos.metadata.form.FormMetadata: a form's metadata and its controls.
package kd.bos.metadata.form;

import java.util.ArrayList;
import java.util.List;

import kd.bos.metadata.AbstractMetadata;

public class FormMetadata extends AbstractMetadata {
	private String isv;
	private String bizappId;
	private final List<ControlAp<?>> items = new ArrayList<>();

	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}

	public String getBizappId() {
		return bizappId;
	}

	public void setBizappId(String bizappId) {
		this.bizappId = bizappId;
	}

	public List<ControlAp<?>> getItems() {
		return items;
	}
}
