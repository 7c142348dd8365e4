// Stand-in for the platform's kd.bos.entity.devportal.AppMenuElement: one menu of an app's metadata.
package kd.bos.entity.devportal;

import java.io.Serializable;
import kd.bos.dataentity.entity.LocaleString;

public class AppMenuElement implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String number;
	private LocaleString name;
	private LocaleString description;
	private String parentId;
	private Short seq;
	private String visible;
	private String formId;
	private String formName;
	private String formNumber;
	private String parameterType;
	private String parameter;
	private String openType;
	private String permission;
	private String vectorImage;
	private String iconShortcut;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	public LocaleString getDescription() {
		return description;
	}

	public void setDescription(LocaleString description) {
		this.description = description;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Short getSeq() {
		return seq;
	}

	public void setSeq(Short seq) {
		this.seq = seq;
	}

	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getFormName() {
		return formName;
	}

	public void setFormName(String formName) {
		this.formName = formName;
	}

	public String getFormNumber() {
		return formNumber;
	}

	public void setFormNumber(String formNumber) {
		this.formNumber = formNumber;
	}

	public String getParameterType() {
		return parameterType;
	}

	public void setParameterType(String parameterType) {
		this.parameterType = parameterType;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}

	public String getOpenType() {
		return openType;
	}

	public void setOpenType(String openType) {
		this.openType = openType;
	}

	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public String getVectorImage() {
		return vectorImage;
	}

	public void setVectorImage(String vectorImage) {
		this.vectorImage = vectorImage;
	}

	public String getIconShortcut() {
		return iconShortcut;
	}

	public void setIconShortcut(String iconShortcut) {
		this.iconShortcut = iconShortcut;
	}
}
