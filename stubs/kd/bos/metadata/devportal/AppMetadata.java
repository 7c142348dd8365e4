// Stand-in for the platform's kd.bos.metadata.devportal.AppMetadata: an app's metadata.
package kd.bos.metadata.devportal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.entity.devportal.AppMenuElement;

public class AppMetadata implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String number;
	private String bizCloudID;
	private String devType;
	private String masterId;
	private String parentId;
	private String isv;
	private String inheritPath;
	private String modelType;
	private Date modifyDate;
	private final AppElement appElement = new AppElement();
	private final List<AppMenuElement> appMenus = new ArrayList<>();
	private final List<AppFunctionPacketElement> appFunctionPackets = new ArrayList<>();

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

	public String getBizCloudID() {
		return bizCloudID;
	}

	public void setBizCloudID(String bizCloudID) {
		this.bizCloudID = bizCloudID;
	}

	public String getDevType() {
		return devType;
	}

	public void setDevType(String devType) {
		this.devType = devType;
	}

	public String getMasterId() {
		return masterId;
	}

	public void setMasterId(String masterId) {
		this.masterId = masterId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}

	public String getInheritPath() {
		return inheritPath;
	}

	public void setInheritPath(String inheritPath) {
		this.inheritPath = inheritPath;
	}

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}

	public AppElement getAppElement() {
		return appElement;
	}

	public List<AppMenuElement> getAppMenus() {
		return appMenus;
	}

	public List<AppFunctionPacketElement> getAppFunctionPackets() {
		return appFunctionPackets;
	}

	public LocaleString getName() {
		return appElement.getName();
	}
}
