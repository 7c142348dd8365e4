/*
 * Declares the portal queries that build subsystem trees of clouds, apps and forms, that page app
 * and form lists by QFilter conditions, industry, sort order and window, and that list an app's
 * design-time menus. Several methods come in pairs, where the shorter form leaves out the
 * visibility, deployment or runtime flags.
 */
package kd.bos.devportal.api;

import java.util.List;
import java.util.Map;

import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;

/**
 * 业务应用接口
 */
public interface BizAppService {

	TreeNode getSubsysTree(String[] bizCloudIds, String[] bizAppIds, String industryId, String leafType,
			boolean isRuntime);

	TreeNode getSubsysTree(String[] bizCloudIds, String[] bizAppIds, String industryId, String leafType,
			boolean isRuntime, boolean onlyVisible, boolean onlyDeployed);

	TreeNode getRuntimeSubsysTree(String[] bizCloudIds, String[] bizAppIds, String industryId, String leafType);

	/**
	 * The tests treat start as a zero-based row offset. The returned total counts every match, not
	 * just the rows in the page.
	 */
	Map<String, Object> getAppListInfo(QFilter[] filters, String industryId, boolean isRuntime, String orderBy,
			int start, int limit);

	Map<String, Object> getFormListInfo(QFilter[] filters, String industryId, boolean isRuntime, String orderBy,
			int start, int limit);

	Map<String, Object> getRuntimeAppListInfo(QFilter[] filters, String industryId, String orderBy, int start,
			int limit);

	Map<String, Object> getRuntimeFormListInfo(QFilter[] filters, String industryId, String orderBy, int start,
			int limit);

	List<Object> getAppMenusDesigntimeInfoByAppId(String appId, boolean onlyVisible);

	List<Object> getAppMenusDesigntimeInfoByAppId(String appId);
}
