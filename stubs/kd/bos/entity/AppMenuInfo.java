// Stand-in for the platform's kd.bos.entity.AppMenuInfo: the runtime view of one menu (formId is the form's number).
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class AppMenuInfo {
	private String id;
	private String parentId;
	private LocaleString name;
	private String formName;
	private String formId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}
}
