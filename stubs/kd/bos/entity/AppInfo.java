// Stand-in for the platform's kd.bos.entity.AppInfo: the runtime view of one app.
package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

public class AppInfo {
	private String appId;
	private String number;
	private String id;
	private LocaleString name;
	private LocaleString description;
	private Short seq;
	private String cloudId;
	private String cloudNum;
	private String dbRoute;
	private String image;
	private String homeId;
	private String homeNum;
	private String openType;
	private boolean allUserApp;
	private String userType;
	private String orgFunc;
	private String data;
	private String deployStatus;
	private boolean realRuntime;
	private String mainFormType;
	private String homeURL;
	private String isv;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public Short getSeq() {
		return seq;
	}

	public void setSeq(Short seq) {
		this.seq = seq;
	}

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	public void setCloudNum(String cloudNum) {
		this.cloudNum = cloudNum;
	}

	public String getDbRoute() {
		return dbRoute;
	}

	public void setDbRoute(String dbRoute) {
		this.dbRoute = dbRoute;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setHomeId(String homeId) {
		this.homeId = homeId;
	}

	public String getHomeNum() {
		return homeNum;
	}

	public void setHomeNum(String homeNum) {
		this.homeNum = homeNum;
	}

	public String getOpenType() {
		return openType;
	}

	public void setOpenType(String openType) {
		this.openType = openType;
	}

	public boolean isAllUserApp() {
		return allUserApp;
	}

	public void setAllUserApp(boolean allUserApp) {
		this.allUserApp = allUserApp;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getOrgFunc() {
		return orgFunc;
	}

	public void setOrgFunc(String orgFunc) {
		this.orgFunc = orgFunc;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getDeployStatus() {
		return deployStatus;
	}

	public void setDeployStatus(String deployStatus) {
		this.deployStatus = deployStatus;
	}

	public boolean isRealRuntime() {
		return realRuntime;
	}

	public void setRealRuntime(boolean realRuntime) {
		this.realRuntime = realRuntime;
	}

	public String getMainFormType() {
		return mainFormType;
	}

	public void setMainFormType(String mainFormType) {
		this.mainFormType = mainFormType;
	}

	public String getHomeURL() {
		return homeURL;
	}

	public void setHomeURL(String homeURL) {
		this.homeURL = homeURL;
	}

	public String getIsv() {
		return isv;
	}

	public void setIsv(String isv) {
		this.isv = isv;
	}
}
