// Stand-in for the platform's kd.bos.metadata.devportal.AppElement: an app's own settings in its metadata.
package kd.bos.metadata.devportal;

import java.io.Serializable;
import kd.bos.dataentity.entity.LocaleString;

public class AppElement implements Serializable {
	private static final long serialVersionUID = 1L;
	private LocaleString name;
	private LocaleString description;
	private Short seq;
	private String image;
	private String visible;
	private String deployStatus;
	private String mainFormID;
	private String mainFormName;
	private String mainFormNumber;
	private String mainFormType;
	private String dependencyID;
	private String dependency;
	private String dbRoute;
	private String openType;
	private String allUserApp;
	private String userType;
	private String orgFunc;
	private String homeURL;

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	public String getDeployStatus() {
		return deployStatus;
	}

	public void setDeployStatus(String deployStatus) {
		this.deployStatus = deployStatus;
	}

	public String getMainFormID() {
		return mainFormID;
	}

	public void setMainFormID(String mainFormID) {
		this.mainFormID = mainFormID;
	}

	public String getMainFormName() {
		return mainFormName;
	}

	public void setMainFormName(String mainFormName) {
		this.mainFormName = mainFormName;
	}

	public String getMainFormNumber() {
		return mainFormNumber;
	}

	public void setMainFormNumber(String mainFormNumber) {
		this.mainFormNumber = mainFormNumber;
	}

	public String getMainFormType() {
		return mainFormType;
	}

	public void setMainFormType(String mainFormType) {
		this.mainFormType = mainFormType;
	}

	public void setDependencyID(String dependencyID) {
		this.dependencyID = dependencyID;
	}

	public String getDependency() {
		return dependency;
	}

	public void setDependency(String dependency) {
		this.dependency = dependency;
	}

	public String getDbRoute() {
		return dbRoute;
	}

	public void setDbRoute(String dbRoute) {
		this.dbRoute = dbRoute;
	}

	public String getOpenType() {
		return openType;
	}

	public void setOpenType(String openType) {
		this.openType = openType;
	}

	public String getAllUserApp() {
		return allUserApp;
	}

	public void setAllUserApp(String allUserApp) {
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

	public String getHomeURL() {
		return homeURL;
	}

	public void setHomeURL(String homeURL) {
		this.homeURL = homeURL;
	}
}
