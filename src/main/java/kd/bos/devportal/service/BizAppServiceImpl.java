/*
 * Serves business-application data to portal and designer callers, reading the metadata database,
 * runtime caches and app/form metadata readers, and returning fastjson objects or JSON strings.
 * Search starts at searchAppAndMenu: it reads a special-version app parameter, optionally looks up
 * ids in a spell dictionary of full and first-letter spellings, then runs the app and menu LIKE
 * queries. Runtime listings read AppMetadataCache unless the system property
 * appmeta.runtimebuild.enable is true, in which case they query T_META_APPRUNTIME directly with
 * blacklist and product-model exclusions. getAllAppInfo builds a cloud-grouped array and caches it
 * in the portal cache, and reuses it while a separately cached copy of the special-version flag
 * still matches. Other methods create extension apps, resolve ids and numbers, and collect
 * custom-control schema attachments.
 */
package kd.bos.devportal.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.DBType;
import kd.bos.db.ResultSetHandler;
import kd.bos.devportal.api.BizAppService;
import kd.bos.devportal.common.util.AppUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.CtlSchemaInfo;
import kd.bos.entity.cache.CacheKeyUtil;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.ext.metadata.form.control.CustomControlAp;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.container.FormRoot;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppLangItemBuilder;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.devportal.AppReader;
import kd.bos.metadata.domainmodel.DomainModelBinder;
import kd.bos.metadata.domainmodel.DomainModelType;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.ControlSchemaServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.DeployCustomerCtlHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.runmode.RunModeServiceHelper;
import kd.bos.session.SystemPropertyUtils;

/**
 * 业务应用接口实现
 * @see BizAppService
 *
 */
public class BizAppServiceImpl implements BizAppService {
	private static final Log LOGGER = LogFactory.getLog("BizAppServiceImpl");
	private static final String MENUS = "menus";
	private static final String APPID = "appId";
	private static final String FORMID = "formId";
	private static final String FAPPID ="FAPPID";
	private static final String BIZCLOUD = "bizcloud";
	/**
	 * Runtime app table and its localized-name table; getTableName appends the app group to both
	 * for any group other than the default one.
	 */
	private static final String T_META_APPRUNTIME = "T_META_APPRUNTIME";
	private static final String T_META_APPRUNTIME_L = "T_META_APPRUNTIME_L";
	/**
	 * Key of the app parameter that decides whether search drops the fixed-cloud exclusion, and
	 * the suffix under which its value is cached beside the portal JSON.
	 */
	private static final String ISYZJSPECIALVERSION = "isyzjspecialversion";
	private static final String FNAME = "FNAME";
	private static final String BIZAPPID = "bizappid";
	private static final String SEQUENCE = "sequence";
	private static final String BOS_DEVPORTAL_BIZCLOUD = "bos_devportal_bizcloud";
	private static final String FORMNAME = "formName";
	private static final String FORMNUMBER = "formNumber";
	private static final String SUBMENUS = "submenus";
	private static final String IMAGE = "image";
	private static final String BACKIMAGE = "backimage";
	/**
	 * Fallback used for both the cloud icon and the background image whenever the cloud record has
	 * a blank one; it is written out exactly as given.
	 */
	private static final String IMAGESPATH = "images/pc/cardbackground/cloud_ pingtai.png";
	private static final String DESCRIPTION = "description";
	private static final String PORTAL = "portal";
	private static final String INDUSTRY = "industry";
	private static final String SIMPLENAME = "simplename";
	private static final String DEPLOYSTATUS = "deploystatus";
	private static final String BIZAPP = "bizapp";
	private static final String BOS_FORMMETA = "bos_formmeta";
	private static final String IDE_CONTROLSCHEMA = "ide_controlschema";
	private static final String SCHMAID = "schemaid";
	/**
	 * Accepts only ASCII letters, digits and underscores; it gates the spell-dictionary lookup and
	 * validates app-group names before they become table-name suffixes.
	 */
	private static final String SEARCH_CONTEMT_REGEX = "^[a-zA-Z0-9_]+$";

	/**
	 * Each call asks the common cache factory for the distributed AppMetadata region with both HA
	 * policy flags set to true; only the special-version flag helpers at the end of the class use
	 * it.
	 */
	private static DistributeSessionlessCache getCache() {
		return CacheFactory.getCommonCacheFactory()
				.getDistributeSessionlessCache("AppMetadata", new DistributeCacheHAPolicy(true, true));
	}

	public Object searchAppAndMenu(String key) {
		// Searches runtime apps and menus whose localized name contains key and returns {apps,
		// menus}. The app parameter read here decides the isyzjspecialversion flag; when the map
		// or the value is missing the flag stays false, and false makes both queries exclude one
		// fixed cloud id.
		AppParam appParam = new AppParam();
		appParam.setAppId("83bfebc8000037ac");
		appParam.setViewType("15");
		appParam.setOrgId(100000L);
		appParam.setActBookId(0L);
		boolean paramFlag = false;
		Map<String, Object> paramMap = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
		if (paramMap != null) {
			if (paramMap.get(ISYZJSPECIALVERSION) != null) {
				// A stored value must be a Boolean, since it is cast directly before unboxing into
				// paramFlag.
				paramFlag = (Boolean) paramMap.get(ISYZJSPECIALVERSION);
			}
		}
		Map<String, Set<String>> spellDict;
		// Spelling lookup applies only to Chinese sessions; other locales get an empty map, so
		// spellDict.get returns null and the queries below match on name alone.
		if(isChineseEnvironment()) {
			spellDict = searchSpellDict(key);
		} else {
			spellDict = new HashMap<>();
		}

		// A null id set, from no spelling hits or a non-Chinese locale, leaves the query with only
		// the name condition inside its parentheses.
		JSONArray apps = searchApp(key, paramFlag,spellDict.get("app"));
		JSONArray menus = searchMenu(key, paramFlag,spellDict.get("menu"));

		// Keys containing whitespace or apostrophes are searched a second time with those
		// characters stripped, e.g. "cai wu" is retried as "caiwu"; because "cai wu" fails the
		// spell regex, only the stripped form can produce spelling hits. Results are appended
		// without removing rows found by both searches.
		if (isChineseEnvironment() && key.matches(".*[\\s'].*")) {
			String specialKey = key.replaceAll("[\\s']", "");
			Map<String, Set<String>> specialSpellDict = searchSpellDict(specialKey);
			JSONArray specialApps = searchApp(specialKey, paramFlag,specialSpellDict.get("app"));
			JSONArray specialMenus = searchMenu(specialKey, paramFlag,specialSpellDict.get("menu"));
			apps.addAll(specialApps);
			menus.addAll(specialMenus);
		}

		JSONObject result = new JSONObject();
		result.put("apps",apps);
		result.put("menus",menus);
		return result;
	}

	/**
	 * True only for the simplified or traditional Chinese request language; it reads
	 * RequestContext, so an active request context is required.
	 */
	private static boolean isChineseEnvironment() {
		Lang lang = RequestContext.get().getLang();
		return lang.equals(Lang.zh_CN) || lang.equals(Lang.zh_TW);
	}


	/**
	 * Builds a SELECT on T_META_APPRUNTIME joined by LEFT JOIN to its localized names and to the
	 * cloud's localized names in the current language. Without paramFlag the WHERE also requires
	 * the joined cloud id to differ from a fixed id; since that compares a LEFT JOIN column, apps
	 * whose cloud has no name row in this language are dropped too. The WHERE leaves a parenthesis
	 * open for the optional id list.
	 */
	private JSONArray searchApp(String key,Boolean paramFlag,Set<String> appIds){
		StringBuilder selectSql = new StringBuilder();
		// Chosen per query, so the tenant's case-insensitivity setting and the database type apply
		// each time.
		String cp = getCP();
		if (paramFlag) {
			selectSql.append(String.format(
						"SELECT app.FAPPID as FAPPID,app.FID as FID,appl.FNAME as FNAME,app.FCLOUDID as FCLOUDID,cloudl.FNAME as FCLOUDNAME FROM %s app LEFT JOIN %s appl ON app.FAPPID=appl.FAPPID AND appl.FLOCALEID='%s' LEFT JOIN %s cloudl ON app.FCLOUDID=cloudl.FID AND cloudl.FLOCALEID='%s' WHERE (appl.FNAME %s ?", T_META_APPRUNTIME,
						T_META_APPRUNTIME_L, Lang.get().toString(), "T_META_BIZCLOUD_L", Lang.get().toString(), cp));
		} else {
			selectSql.append(String.format(
						"SELECT app.FAPPID as FAPPID,app.FID as FID,appl.FNAME as FNAME,app.FCLOUDID as FCLOUDID,cloudl.FNAME as FCLOUDNAME FROM %s app LEFT JOIN %s appl ON app.FAPPID=appl.FAPPID AND appl.FLOCALEID='%s' LEFT JOIN %s cloudl ON app.FCLOUDID=cloudl.FID AND cloudl.FLOCALEID='%s' WHERE cloudl.FID <> '%s' AND (appl.FNAME %s ?", T_META_APPRUNTIME,
						T_META_APPRUNTIME_L, Lang.get().toString(), "T_META_BIZCLOUD_L", Lang.get().toString(), "0B+E5YAC2OJF", cp));
		}
		// Only the name condition is bound; the key is wrapped as %key%, so "fin" matches any name
		// containing "fin" anywhere.
		SqlParameter[] params = new SqlParameter[] { new SqlParameter(":appl.FNAME", Types.VARCHAR, "%" + key + "%") };
		// Each row becomes {id, number, name, cloudId, cloudName}; id is the runtime row's FID and
		// number is the app's FAPPID.
		ResultSetHandler<JSONArray> resultSetHandler = new ResultSetHandler<JSONArray>(){
			@Override
			public JSONArray handle(ResultSet rs) throws Exception {
				JSONArray apps = new JSONArray();
				while (rs.next()) {
					JSONObject app = new JSONObject();
					app.put("id", rs.getString("FID"));
					app.put("number", rs.getString("FAPPID"));
					app.put("name", rs.getString("FNAME"));
					app.put("cloudId", rs.getString("FCLOUDID"));
					app.put("cloudName", rs.getString("FCLOUDNAME"));
					apps.add(app);
				}
				return apps;
			}
		};


		//使用字典表做模糊查询的时候加入匹配的id
		if(SystemPropertyUtils.getBooleanExt(RequestContext.get().getTenantId(),"use.spelldict",true) && null!=appIds && appIds.size()>0){
			// Runs only when the tenant property use.spelldict (default true) is on and spelling
			// hits exist. The ids are quoted and joined as an OR on app.FID, e.g. ids a and b give
			// " or app.FID in ('a','b')", placed inside the still-open WHERE parenthesis.
			StringBuilder appenSql = new StringBuilder().append(" or app.FID in (");
			for(String appId:appIds){
				appenSql.append("'").append(appId).append("'").append(",");
			}
			// Drops the comma left after the last id; with a non-empty set one is always present.
			int index = appenSql.lastIndexOf(",");
			if(index!=-1){
				appenSql.deleteCharAt(index);
			}
			appenSql.append(")");
			selectSql.append(appenSql);
		}
		// Closes the parenthesis opened in the format string whether or not ids were added, so the
		// name match and id list stay grouped apart from the cloud exclusion that precedes them.
		selectSql.append(")");

		// Queries the meta route; the handler's array is returned as is and is empty when nothing
		// matched.
		JSONArray apps = DB.query(DBRoute.meta, selectSql.toString(), params,resultSetHandler);
		return apps;
	}

	/**
	 * Returns ilike only when the meta database is PostgreSQL and the tenant property
	 * orm.opt.pg.ignorecase equals true, ignoring case; every other case uses like, leaving case
	 * handling to the database.
	 */
	private String getCP() {

		String cp="like";
		String tenantId = RequestContext.get().getTenantId();
		if(DB.getDBType(DBRoute.meta) == DBType.PostgreSQL && "true".equalsIgnoreCase(SystemPropertyUtils.getProptyByTenant("orm.opt.pg.ignorecase",tenantId))) {
			cp="ilike";
		}
		return cp;
	}

	/**
	 * Same shape as searchApp over T_META_MENURUNTIME: only menus whose FFORMID is not a single
	 * space match, each joined to its app's localized name. Without paramFlag the app's cloud is
	 * reached through T_META_BIZAPP, matched by app.FNUMBER = appl.FAPPID, and T_META_BIZCLOUD,
	 * and the fixed cloud id is excluded.
	 */
	private JSONArray searchMenu(String key,Boolean paramFlag,Set<String> menuIds){
		StringBuilder selectSql = new StringBuilder();
		String cp = getCP();
		if (paramFlag) {
			selectSql.append(String.format(
						"SELECT menu.FAPPID as FAPPID,menu.FID as FID,menu.FFORMID as FFORMID,menu.FPARAMS as FPARAMS,menul.FNAME as FNAME,appl.FNAME as FAPPNAME FROM %s menu LEFT JOIN %s menul ON menu.FID=menul.FID AND menul.FLOCALEID='%s' LEFT JOIN %s appl ON menu.FAPPID=appl.FAPPID AND appl.FLOCALEID='%s' WHERE menu.FFORMID <> ' ' AND (menul.FNAME %s ?", "T_META_MENURUNTIME",
						"T_META_MENURUNTIME_L", Lang.get().toString(), T_META_APPRUNTIME_L, Lang.get().toString(), cp));
		} else {
			selectSql.append(String.format(
					"SELECT menu.FAPPID as FAPPID,menu.FID as FID,menu.FFORMID as FFORMID,menu.FPARAMS as FPARAMS,menul.FNAME as FNAME,appl.FNAME as FAPPNAME FROM %s menu LEFT JOIN %s menul ON menu.FID=menul.FID AND menul.FLOCALEID='%s' LEFT JOIN %s appl ON menu.FAPPID=appl.FAPPID AND appl.FLOCALEID='%s' LEFT JOIN %s app ON app.FNUMBER = appl.FAPPID LEFT JOIN %s cloud on app.FBIZCLOUDID = cloud.FID WHERE menu.FFORMID <> ' ' AND cloud.FID <> '%s' AND (menul.FNAME %s ?", "T_META_MENURUNTIME", "T_META_MENURUNTIME_L", Lang.get().toString(), T_META_APPRUNTIME_L,
					Lang.get().toString(), "T_META_BIZAPP", "T_META_BIZCLOUD", "0B+E5YAC2OJF", cp));
		}
		// Same %key% wrapping as in searchApp.
		SqlParameter[] params = new SqlParameter[] { new SqlParameter(":menul.FNAME", Types.VARCHAR, "%" + key + "%") };
		// Each row becomes {id, name, formId, appId, appName}; appId carries the app number from
		// FAPPID.
		ResultSetHandler<JSONArray> resultSetHandler = new ResultSetHandler<JSONArray>() {
			@Override
			public JSONArray handle(ResultSet rs) throws Exception {
				JSONArray menus = new JSONArray();
				while (rs.next()) {
					JSONObject menu = new JSONObject();
					menu.put("id", rs.getString("FID"));
					menu.put("name", rs.getString("FNAME"));
					menu.put("formId", rs.getString("FFORMID"));
					menu.put("appId", rs.getString("FAPPID"));
					menu.put("appName", rs.getString("FAPPNAME"));
					menus.add(menu);
				}
				return menus;
			}
		};

		//使用字典表做模糊查询的时候加入匹配的id
		if(SystemPropertyUtils.getBooleanExt(RequestContext.get().getTenantId(),"use.spelldict",true) && null!=menuIds && menuIds.size()>0){
			// Spelling hits for menus repeat the FFORMID check, so a matched menu without a form
			// is still excluded; "))" closes the IN list and this inner group, leaving the outer
			// parenthesis for the closing step below.
			StringBuilder appenSql = new StringBuilder().append(" or (menu.FFORMID <> ' ' AND menu.FID in (");
			for(String menuId:menuIds){
				appenSql.append("'").append(menuId).append("'").append(",");
			}
			int index = appenSql.lastIndexOf(",");
			if(index!=-1){
				appenSql.deleteCharAt(index);
			}
			appenSql.append("))");
			selectSql.append(appenSql);
		}
		// Closes the WHERE parenthesis opened in the format string.
		selectSql.append(")");

		JSONArray menus = DB.query(DBRoute.meta, selectSql.toString(), params,resultSetHandler);
		return menus;
	}

	/**
	 * Returns object ids from T_META_DATASPELLDICT grouped by their FTYPE, e.g. {app=[...],
	 * menu=[...]}, the two types searchAppAndMenu reads. Keys that are not only letters, digits
	 * and underscores give an empty map. The key is lower-cased and matched anywhere inside either
	 * the full spelling or the first-letter spelling.
	 */
	private Map<String, Set<String>> searchSpellDict(String key){
		Map<String,Set<String>> spellMap = new HashMap<>();
		Pattern pattern = Pattern.compile(SEARCH_CONTEMT_REGEX);
		Matcher macher = pattern.matcher(key);
		if(macher.matches()){
			Map<String,String> selectDictResult = new HashMap<>();
			// use.spelldict defaults to true when the tenant has not set it; when off, the empty
			// map below yields no ids.
			if(SystemPropertyUtils.getBooleanExt(RequestContext.get().getTenantId(),"use.spelldict",true)){
				String lowerKey = key.toLowerCase();
				String selectDictSql = "SELECT FOBJID,FTYPE FROM T_META_DATASPELLDICT WHERE FFULLSPELL LIKE ? OR FFIRSTSPELL LIKE ?";
				SqlParameter[] selectDictParam = new SqlParameter[2];
				selectDictParam[0] = new SqlParameter(":FFULLSPELL", Types.VARCHAR, "%" + lowerKey + "%");
				selectDictParam[1] = new SqlParameter(":FFIRSTSPELL",Types.VARCHAR,"%" + lowerKey + "%");
				ResultSetHandler<Object> resultSetHandler = new ResultSetHandler<Object>(){
					@Override
					public Object handle(ResultSet rs) throws Exception {
						// Keyed by object id, so an object matched by several rows appears once
						// and the last row's FTYPE wins.
						Map<String, String> ids= new HashMap<>(16);
						while (rs.next()) {
							ids.put(rs.getString("FOBJID"),rs.getString("FTYPE"));
						}
						return ids;
					}
				};
				selectDictResult = (Map<String, String>)DB.query(DBRoute.meta, selectDictSql, selectDictParam, resultSetHandler);
			}

			// Inverts id to type into type to ids; any type other than app or menu is collected as
			// well but the callers read only those two.
			if(selectDictResult.size()>0) {
				Set<Map.Entry<String, String>> entrySet = selectDictResult.entrySet();
				for(Map.Entry<String,String> entry:entrySet){
					String type = entry.getValue();
					Set<String> idSet = spellMap.computeIfAbsent(type, (k)->new HashSet<>());
					idSet.add(entry.getKey());
				}
			}
		}
		return spellMap;
	}


	/**
	 * 获取开发门户树型结构数据.
	 * @see kd.bos.devportal.api.BizAppService#getSubsysTree(java.lang.String[],
	 *      java.lang.String[], java.lang.String, java.lang.String, boolean)
	 * @param bizCloudIds    默认情况下形态(隶属云)过滤条件为空表示不过滤
	 * @param bizAppIds      默认情况下应用过滤条件为空表示不过滤
	 * @param industryId     默认情况下行业过滤条件为空表示不过滤
	 * @param leafType 同{@link kd.bos.entity.tree.TreeLeafType}
	 * @param isRuntime      true:运行时、false：设计时
	 * @return 树的根节点
	 */
	@Override
	public TreeNode getSubsysTree(String[] bizCloudIds, String[] bizAppIds, String industryId, String leafType,
			boolean isRuntime) {
		// Delegates unchanged to AppUtils, which builds the whole tree.
		TreeNode root = AppUtils.getSubsysTree(bizCloudIds, bizAppIds, industryId, leafType, isRuntime);
		return root;
	}

	/**
	 * 获取开发门户树型结构数据.
	 * @see kd.bos.devportal.api.BizAppService#getSubsysTree(String[],String[],String,String,boolean,boolean,boolean)
	 * @param bizCloudIds    默认情况下形态(隶属云)过滤条件为空表示不过滤
	 * @param bizAppIds      默认情况下应用过滤条件为空表示不过滤
	 * @param industryId     默认情况下行业过滤条件为空表示不过滤
	 * @param leafType       同{@link kd.bos.entity.tree.TreeLeafType}
	 * @param isRuntime      true:运行时、false：设计时
	 * @param onlyVisible    只返回可见数据
	 * @param onlyDeployed   只返回可启用数据
	 * @return 树的根节点
	 */
	@Override
	public TreeNode getSubsysTree(String[] bizCloudIds, String[] bizAppIds, String industryId, String leafType,
			boolean isRuntime, boolean onlyVisible, boolean onlyDeployed) {
		// Same delegation, passing the visibility and deployment restrictions on to AppUtils.
		TreeNode root = AppUtils.getSubsysTree(bizCloudIds, bizAppIds, industryId, leafType, isRuntime, onlyVisible, onlyDeployed);
		return root;
	}

	/**
	 * 获取开发门户树型结构数据.
	 * @see kd.bos.devportal.api.BizAppService#getRuntimeSubsysTree(java.lang.String[],
	 *      java.lang.String[], java.lang.String, java.lang.String)
	 * @param bizCloudIds    默认情况下形态(隶属云)过滤条件为空表示不过滤
	 * @param bizAppIds      默认情况下应用过滤条件为空表示不过滤
	 * @param industryId     默认情况下行业过滤条件为空表示不过滤
	 * @param leafType       同{@link kd.bos.entity.tree.TreeLeafType}
	 * @return 树的根节点
	 */
	@Override
	public TreeNode getRuntimeSubsysTree(String[] bizCloudIds, String[] bizAppIds, String industryId, String leafType) {
		// Runtime shortcut: the five-argument overload with isRuntime true.
		return getSubsysTree(bizCloudIds, bizAppIds, industryId, leafType, true);
	}

	@Override
	public Map<String, Object> getAppListInfo(QFilter[] filters, String industryId, boolean isRuntime, String orderBy,
			int start, int limit) {
		// Paging, ordering and filtering are all done by AppUtils.
		return AppUtils.getAppListInfo(filters, industryId, isRuntime, orderBy, start, limit);
	}

	@Override
	public Map<String, Object> getFormListInfo(QFilter[] filters, String industryId, boolean isRuntime, String orderBy,
			int start, int limit) {
		return AppUtils.getFormListInfo(filters, industryId, isRuntime, orderBy, start, limit);
	}

	@Override
	public Map<String, Object> getRuntimeAppListInfo(QFilter[] filters, String industryId, String orderBy, int start,
			int limit) {
		// Runtime shortcut of getAppListInfo; getRuntimeFormListInfo below does the same for
		// forms.
		return getAppListInfo(filters, industryId, true, orderBy, start, limit);
	}

	@Override
	public Map<String, Object> getRuntimeFormListInfo(QFilter[] filters, String industryId, String orderBy, int start,
			int limit) {
		return getFormListInfo(filters, industryId, true, orderBy, start, limit);
	}

	/**
	 * Resolves a form number to its cloud number, app id and app number via inner joins
	 * t_meta_bizcloud to t_meta_bizapp to t_meta_formdesign. Returns null when no row joins, e.g.
	 * the form has no app or the app has no cloud; when several rows match, only the first is
	 * used.
	 */
	public Object getCloudAndAppInfoByFormId(String formId) {

		String selectSql = String.format(
				"SELECT cloud.FNUMBER AS FCLOUDNUMBER,app.FNUMBER AS FAPPNUMBER,app.FID AS FBIZAPPID FROM %s AS cloud JOIN %s AS app ON cloud.FID=app.FBIZCLOUDID JOIN %s AS form "
						+ "ON app.FID=form.FBIZAPPID WHERE form.FNUMBER=?",
				"t_meta_bizcloud", "t_meta_bizapp", "t_meta_formdesign");
		SqlParameter[] params = new SqlParameter[] { new SqlParameter(":form.FNUMBER", Types.VARCHAR, formId) };
		ResultSetHandler<Object> action = new ResultSetHandler<Object>() {
			@Override
			public Object handle(ResultSet rs) throws Exception {
				JSONObject obj = null;
				if (rs.next()) {
					obj= new JSONObject();
					obj.put("cloudnumber", rs.getString("FCLOUDNUMBER"));
					// bizappid holds the app's FID and appId its number.
					obj.put(BIZAPPID, rs.getString("FBIZAPPID"));
					obj.put(APPID, rs.getString("FAPPNUMBER"));
				}
				return obj;
			}
		};
		return DB.query(DBRoute.meta, selectSql, params, action);
	}

	/**
	 * 创建主应用的扩展应用
	 * @param bizAppId 主应用标识
	 * @param extAppId 扩展应用标识
	 */
	@SuppressWarnings("unused")
	public Map<String,Object> createExtAppMetadata(String bizAppId , String extAppId) {
		// Reads the base app's metadata and rewrites its number, id, parent, master, dev type, ISV
		// and inherit path before saving it as the new extension app. The current developer ISV is
		// read first and stored as the extension's owner.
		String currentIsv = getIsv();
		AppMetadata appMeta = AppMetaServiceHelper.loadAppMetadataFromCacheById(bizAppId, false);

		String appNum = appMeta.getNumber();
		String bizCloudId = appMeta.getBizCloudID();
		String appType = appMeta.getDevType();
		String mainFormName = appMeta.getAppElement().getMainFormName();
		String dependency = appMeta.getAppElement().getDependency();

		// 扩展应用的appID
		if(StringUtils.isBlank(extAppId)) {
			// A blank extAppId is replaced by a freshly generated string id.
			extAppId = DBServiceHelper.genStringId();
		}
		// E.g. base number "FI" with developer ISV "abc" becomes "abc_fi_ext"; autoAppNumber then
		// makes it unique in the same cloud, giving "abc_fi_ext1" if that number is taken.
		String extAppNum = autoExtendedNumber(appNum);
		extAppNum = autoAppNumber(bizCloudId, extAppNum, "_ext");

		appMeta.setNumber(extAppNum);

		// 设置父级ID
		String appParentId = bizAppId;
		appMeta.setParentId(appParentId);

		// 设置MasterID
		String extAppMasterId = "";
		// Extending an app that is itself an extension (dev type "2") keeps that chain's master;
		// any other base app becomes the master itself.
		if("2".equals(appType)) {
			extAppMasterId = appMeta.getMasterId();
		} else {
			extAppMasterId = bizAppId;
		}
		// Id and dev type are overwritten only after appType and the master id were read from the
		// original values above.
		appMeta.setId(extAppId);
		appMeta.setDevType("2");

		// A blank main form or dependency is stored as a single space in both the id and name
		// fields.
		if(StringUtils.isBlank(mainFormName)) {
			appMeta.getAppElement().setMainFormID(" ");
			appMeta.getAppElement().setMainFormName(" ");
		}
		if(StringUtils.isBlank(dependency)) {
			appMeta.getAppElement().setDependencyID(" ");
			appMeta.getAppElement().setDependency(" ");
		}
		appMeta.setMasterId(extAppMasterId);
		appMeta.setIsv(currentIsv);

		// The base app's inherit path is extended with the base id, e.g. path "a1" and base "b2"
		// give "a1,b2"; a base without a path gives just "b2".
		String parentInheritPath = appMeta.getInheritPath();
		String inheritPath = "";
		if(StringUtils.isNotBlank(parentInheritPath)) {
			inheritPath = parentInheritPath + "," + appParentId;
		} else {
			inheritPath = appParentId;
		}
		// A result made only of whitespace, as from a whitespace-only bizAppId, is stored as an
		// empty path.
		if(inheritPath != null && inheritPath.trim().length() == 0) {
			inheritPath = "";
		}
		appMeta.setInheritPath(inheritPath);

		// The map returned by the save is passed back with the new id and number added under
		// extappid and extappnum.
		Map<String,Object> resultMap = AppMetaServiceHelper.save(appMeta);
		resultMap.put("extappid", extAppId);
		resultMap.put("extappnum", extAppNum);
		return resultMap;
	}

	/**
	 * 获取扩展应用的Number
	 * @param number
	 * @return
	 */
	public String autoExtendedNumber(String number) {
		// Lower-cases the number with the English locale and prefixes the lower-cased ISV plus "_"
		// unless the ISV is blank, equals the reserved value compared here ignoring case, or is
		// already the prefix; "_ext" is always appended. E.g. "HR" with ISV "Xyz" gives
		// "xyz_hr_ext", and "xyz_hr" also gives "xyz_hr_ext".
		String isv = getIsv();
		number = number.toLowerCase(Locale.ENGLISH);
		if(!"kingdee".equalsIgnoreCase(isv) && StringUtils.isNotBlank(isv) && (!number.startsWith(isv.toLowerCase(Locale.ENGLISH)+"_"))) {
			number = isv.toLowerCase(Locale.ENGLISH)+"_" + number;
		}
		return number + "_ext";
	}

	/**
	 * 重新生成 AppNumber
	 *
	 * @param bizCloudId 所属开发云
	 * @param appNumber  原始应用编码
	 * @param tag        AppNumber 特征号
	 * @return
	 */
	public String autoAppNumber(String bizCloudId, String appNumber, String tag) {
		// Makes appNumber unique within bizCloudId. Numbers of up to 25 characters are kept whole
		// and, if taken, get 1, 2, ... appended until free, e.g. "abc_ext" taken gives "abc_ext1",
		// and if that is taken too, "abc_ext2".
		if(appNumber.length()<=25) {
			if(checkAppNumber(bizCloudId, appNumber)) {
				int i = 1;
				String number = appNumber+i;
				while(checkAppNumber(bizCloudId, number)) {
					i++;
					number = appNumber+i;
				}
				appNumber = number;
			}
		} else {
			// Longer numbers are cut to 25 minus the tag length and the tag re-added, e.g. 30
			// characters with "_ext" keeps 21 plus the tag, 25 in all. On each collision the
			// counter follows the tag and the stem loses as many characters as the counter has
			// digits: 20 + "_ext" + "1", and at i = 10, 19 + "_ext10".
			int tag_len=tag.length();
			appNumber = appNumber.substring(0, 25-tag_len)+tag;
			int i = 0 ,i_len = 0;
			while(checkAppNumber(bizCloudId, appNumber)) {
				i++;
				i_len = String.valueOf(i).length();
				appNumber = appNumber.substring(0,25-tag_len-i_len)+tag+i;
			}
		}
		return appNumber;
	}

	/**
	 * True when a bos_devportal_bizapp record already has this number in the same bizcloud; the
	 * same number in another cloud does not count.
	 */
	private boolean checkAppNumber(String bizCloudId, String appNumber) {
		QFilter q1 = new QFilter(BIZCLOUD, "=", bizCloudId);
		QFilter q2 = new QFilter("number", "=", appNumber);
		QFilter[] filters = { q1, q2 };
		boolean exists = QueryServiceHelper.exists("bos_devportal_bizapp", filters);
		return exists;
	}

	/**
	 * 判断单据是否为客户自定义
	 *
	 * @param formId 表单编码
	 */
	public boolean isCustomForm(String formId) {
		// Starts as true, meaning custom, and turns false only when the form's ISV, or the owning
		// app's ISV if the form has none, equals the reserved value compared below. Missing form
		// metadata keeps true; exceptions while reading the form or app metadata are logged and
		// also leave true.
		String id = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
		boolean rt = true;
		try {
			FormMetadata metadata = (FormMetadata) MetadataDao.readMeta(id, MetaCategory.Form);
			if(metadata!=null) {
				String formIsv = metadata.getIsv();
				if(StringUtils.isBlank(formIsv)) {
					// A form without its own ISV takes the ISV of the app named by its bizappid.
					String bizAppId = metadata.getBizappId();
					if(StringUtils.isNotBlank(bizAppId)) {
						AppMetadata app = AppReader.loadMeta(bizAppId, false);
						formIsv = app.getIsv();
					}
				}
				if(StringUtils.isNotBlank(formIsv) && formIsv.equals("kingdee")) {
					rt = false;
				}
			}
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
		return rt;
	}

	/**
	 * 获取当前开发者Isv值
	 */
	public String getIsv() {
		// The value becomes both the number prefix and the stored ISV of extension apps created
		// here.
		return AppUtils.getDeveloperInfo();
	}

	/**
	 * Collects the function-packet ids from the app's cached metadata, then loads
	 * bos_devportal_unitrelform rows whose bizunit is one of them and returns their form values.
	 * The run-mode blacklist filter is added before the product-model filter; an app without
	 * packets passes an empty array to the in filter.
	 */
	public List<String> getFormsIdByAppId(String appId) {
		AppMetadata metadata = AppMetaServiceHelper.loadAppMetadataFromCacheById(appId, true);
		List<AppFunctionPacketElement> functionElements = metadata.getAppFunctionPackets();
		List<String> fpIdList = new ArrayList<>(functionElements.size());
		for (AppFunctionPacketElement fp : functionElements) {
			fpIdList.add(fp.getId());
		}
		QFilter[] filters = { new QFilter("bizunit", "in", fpIdList.toArray()) }; // 应用包含功能包的条件过滤
		filters = RunModeServiceHelper.getEntityIdBlacklistFilters(filters, "form"); // 处理表单黑名单
		filters = ProductModelFilterUtils.appendFormIdFilters("form", filters, appId);
		DynamicObject[] unitreForms = BusinessDataServiceHelper.load("bos_devportal_unitrelform", "form",
				filters);
		List<String> formIds = new ArrayList<>(unitreForms.length);
		for (DynamicObject obj : unitreForms) {
			String formId = obj.getString("form");
			formIds.add(formId);
		}
		return formIds;
	}

	/**
	 * For each form id, the caption and root control come from FormMetadataCache: name is the
	 * caption in the current locale and number is the root control's key.
	 */
	public List<Map<String, Object>> getFormsRuntimeInfoByAppId(String appId) {
		List<String> formIds = getFormsIdByAppId(appId);
		List<Map<String, Object>> ret = new ArrayList<>(formIds.size());

		for (String formId : formIds) {
			Map<String, Object> formInfo = new HashMap<>();
			FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
			LocaleString caption = formConfig.getCaption();
			FormRoot root = FormMetadataCache.getRootControl(formId);
			formInfo.put("id", formId);
			formInfo.put("name", caption.getLocaleValue());
			formInfo.put("number", root.getKey());
			ret.add(formInfo);
		}

		return ret;
	}

	/**
	 * Boolean.getBoolean is true only when the JVM property appmeta.runtimebuild.enable is "true",
	 * ignoring case. Otherwise the visible and enabled apps come from AppMetadataCache; when true,
	 * the FID of each T_META_APPRUNTIME row is read, excluding the run-mode blacklist extended by
	 * the product-model exclusions.
	 */
	public List<String> getSysAppsId() {
		boolean buildEnable = Boolean.getBoolean("appmeta.runtimebuild.enable");
		if (!buildEnable) {
			Map<String, AppInfo> appInfoMap = AppMetadataCache.getVisibleAndEnableAppInfos();
			List<String> appIds = new ArrayList<>(16);
			for (AppInfo appInfo : appInfoMap.values()) {
				appIds.add(appInfo.getId());
			}
			return appIds;
		}

		List<String> appIds = new ArrayList<>();
		String selectSql = String.format("SELECT FAPPID,FID FROM %s", "T_META_APPRUNTIME");
		String appBlacklist = RunModeServiceHelper.getAppNumFromBlacklist();
		appBlacklist = ProductModelFilterUtils.appendAppNumFilterStr(appBlacklist);
		// The blacklist string is placed inside NOT IN(...) as given, so it must already be SQL
		// list content; an empty string means no exclusion.
		if (StringUtils.isNotEmpty(appBlacklist)) {
			selectSql = String.format("SELECT FAPPID,FID FROM %s WHERE FAPPID NOT IN(%s)", "T_META_APPRUNTIME",
					appBlacklist);
		}
		List<String> runtimeApps = new ArrayList<>();
		// The handler fills the captured list and returns that same list, which becomes the query
		// result.
		ResultSetHandler<Object> action = new ResultSetHandler<Object>() {
			@Override
			public Object handle(ResultSet rs) throws Exception {
				while (rs.next()) {
					runtimeApps.add(rs.getString("FID"));
				}
				return runtimeApps;
			}
		};
		appIds = (List<String>) DB.query(DBRoute.meta, selectSql, null, action);
		return appIds;
	}

	/**
	 * 获取所有的已启用的APP的应用编码
	 */
	public List<String> getSysAppsNumber() {
		// Same two paths as getSysAppsId but collects app numbers (AppInfo.getAppId or FAPPID)
		// instead of ids.
		boolean buildEnable = Boolean.getBoolean("appmeta.runtimebuild.enable");
		if (!buildEnable) {
			Map<String, AppInfo> appInfoMap = AppMetadataCache.getVisibleAndEnableAppInfos();
			List<String> appIds = new ArrayList<>(16);
			for (AppInfo appInfo : appInfoMap.values()) {
				appIds.add(appInfo.getAppId());
			}
			return appIds;
		}

		List<String> appNumbers = new ArrayList<>();
		String selectSql = String.format("SELECT FAPPID,FID FROM %s", "T_META_APPRUNTIME");
		String appBlacklist = RunModeServiceHelper.getAppNumFromBlacklist();
		appBlacklist = ProductModelFilterUtils.appendAppNumFilterStr(appBlacklist);
		if (StringUtils.isNotEmpty(appBlacklist)) {
			selectSql = String.format("SELECT FAPPID,FID FROM %s WHERE FAPPID NOT IN(%s)", "T_META_APPRUNTIME",
					appBlacklist);
		}
		List<String> runtimeApps = new ArrayList<>();
		ResultSetHandler<Object> action = new ResultSetHandler<Object>() {
			@Override
			public Object handle(ResultSet rs) throws Exception {
				while (rs.next()) {
					runtimeApps.add(rs.getString(FAPPID));
				}
				return runtimeApps;
			}
		};
		appNumbers = (List<String>) DB.query(DBRoute.meta, selectSql, null, action);
		return appNumbers;
	}

	/**
	 * Same two paths restricted to one cloud: the cache path compares each app's cloud id, and the
	 * database path binds cloudId to FCLOUDID.
	 */
	public List<String> getAppsIdByCloudId(String cloudId) {
		boolean buildEnable = Boolean.getBoolean("appmeta.runtimebuild.enable");
		if (!buildEnable) {
			Map<String, AppInfo> appInfoMap = AppMetadataCache.getVisibleAndEnableAppInfos();
			List<String> appIds = new ArrayList<>(16);
			for (AppInfo appInfo : appInfoMap.values()) {
				if (appInfo.getCloudId().equals(cloudId)) {
					appIds.add(appInfo.getId());
				}
			}
			return appIds;
		}

		List<String> appIds = new ArrayList<>();
		String selectSql = String.format("SELECT FAPPID,FID FROM %s WHERE FCLOUDID=?", "T_META_APPRUNTIME");
		String appBlacklist = RunModeServiceHelper.getAppNumFromBlacklist();
		appBlacklist = ProductModelFilterUtils.appendAppNumFilterStr(appBlacklist);
		if (StringUtils.isNotEmpty(appBlacklist)) {
			selectSql = String.format("SELECT FAPPID,FID FROM %s WHERE FCLOUDID=? AND FAPPID NOT IN(%s)",
					"T_META_APPRUNTIME", appBlacklist);
		}
		SqlParameter[] params = new SqlParameter[] { new SqlParameter(":FCLOUDID", Types.VARCHAR, cloudId) };
		List<String> runtimeApps = new ArrayList<>();
		ResultSetHandler<Object> action = new ResultSetHandler<Object>() {
			@Override
			public Object handle(ResultSet rs) throws Exception {
				while (rs.next()) {
					runtimeApps.add(rs.getString("FID"));
				}
				return runtimeApps;
			}
		};
		appIds = (List<String>) DB.query(DBRoute.meta, selectSql, params, action);
		return appIds;
	}

	/**
	 * Returns app id to app number for one cloud. Cache path: visible-and-enabled apps when
	 * onlyActive, otherwise all apps. Database path with onlyActive reads T_META_APPRUNTIME minus
	 * the blacklist; without it, loads the cloud's bos_devportal_bizapp records not of type "2",
	 * after blacklist and product-model filters, and returns null when none remain.
	 */
	private Map<String, String> getAppNumbersByCloudId(String cloudId, boolean onlyActive) {
		boolean buildEnable = Boolean.getBoolean("appmeta.runtimebuild.enable");
		if (!buildEnable) {
			Map<String, AppInfo> appInfoMap;
			if (onlyActive) {
				appInfoMap = AppMetadataCache.getVisibleAndEnableAppInfos();
			} else {
				appInfoMap = AppMetadataCache.getAllAppInfo();
			}
			Map<String, String> appIds = new HashMap<>(16);
			for (AppInfo appInfo : appInfoMap.values()) {
				// In the cache path only deploy status "2" counts, even when onlyActive is false.
				if (appInfo.getCloudId().equals(cloudId) && "2".equals(appInfo.getDeployStatus())) {
					appIds.put(appInfo.getId(), appInfo.getAppId());
				}
			}
			return appIds;
		}

		Map<String, String> apps = new HashMap<>();
		QFilter[] filters = null;
		if (onlyActive) {
			String selectSql = String.format("SELECT FAPPID,FID FROM %s WHERE FCLOUDID=?", "T_META_APPRUNTIME");
			String appNumBlackList = RunModeServiceHelper.getAppNumFromBlacklist();
			appNumBlackList = ProductModelFilterUtils.appendAppNumFilterStr(appNumBlackList);
			if (StringUtils.isNotEmpty(appNumBlackList)) {
				selectSql = String.format("SELECT FAPPID,FID FROM %s WHERE FCLOUDID=? AND FAPPID NOT IN (%s)",
						"T_META_APPRUNTIME", appNumBlackList);
			}
			SqlParameter[] params = new SqlParameter[] { new SqlParameter(":FCLOUDID", Types.VARCHAR, cloudId) };
			Map<String, String> runtimeApps = new HashMap<>();
			ResultSetHandler<Object> action = new ResultSetHandler<Object>() {
				@Override
				public Object handle(ResultSet rs) throws Exception {
					while (rs.next()) {
						runtimeApps.put(rs.getString("FID"), rs.getString(FAPPID));
					}
					return runtimeApps;
				}
			};
			apps = (Map<String, String>) DB.query(DBRoute.meta, selectSql, params, action);
		} else {
			List<QFilter> filterList = new ArrayList<QFilter>();
			QFilter f1 = new QFilter(BIZCLOUD, "=", cloudId);
			filterList.add(f1);
			QFilter f4 = new QFilter("type", "!=", "2"); // 去掉扩展应用,只显示原始应用
			filterList.add(f4);
			filters = filterList.toArray(new QFilter[filterList.size()]);
			filters = RunModeServiceHelper.getAppIdBlacklistFilters(filters, "id"); // 过滤黑名单
			filters = ProductModelFilterUtils.appendAppIdQFilter(filters, "id"); // 过滤产品模型
			Map<Object, DynamicObject> appMap = BusinessDataServiceHelper.loadFromCache("bos_devportal_bizapp",
					"id,number,sequence", filters, "sequence");
			if (appMap == null || appMap.size() == 0) {
				return null; // 当前云下应用列表为空，不需要显示
			}
			for (DynamicObject app : appMap.values()) {
				apps.put(app.getString("id"), app.getString("number"));
			}
		}
		return apps;
	}

	/**
	 * 获取所有可见可用的已启用的云和云下APP信息且是实际运行时
	 */
	public List<String> getSysRuntimeMainConsoleInfoGroupByCloud() {
		// Loads every cloud ordered by sequence, with no blacklist filter, and for each with
		// runtime apps adds a JSON string {cloudinfo:{id, number, name, sequence},
		// appsinfo:[...]}. Returns null only when no cloud record exists; clouds without apps are
		// skipped.
		String selectFields = "id, sequence, number, name";
		List<String> info = new ArrayList<>();
		Map<Object, DynamicObject> cloudMap = BusinessDataServiceHelper
				.loadFromCache(BOS_DEVPORTAL_BIZCLOUD, selectFields, null, SEQUENCE);
		if (cloudMap == null || cloudMap.size() == 0) {
			return null;
		}
		JSONObject cloudValue = new JSONObject();
		for (DynamicObject cloud : cloudMap.values()) {
			String cloudId = cloud.getString("id");
			List<String> appsInfo = getAppsRuntimeMainConsoleInfoByCloudId(cloudId);

			JSONObject cloudInfo = new JSONObject();
			if (appsInfo != null && appsInfo.size() > 0) {
				// The cloud sequence is narrowed to short before output.
				Short sequence = (short) cloud.getInt(SEQUENCE);
				cloudInfo.put("id", cloudId);
				cloudInfo.put("number", cloud.getString("number"));
				cloudInfo.put("name", cloud.getLocaleString("name").getLocaleValue());
				cloudInfo.put(SEQUENCE, sequence);

				// cloudValue is shared across clouds and both keys are overwritten each time; the
				// string is produced before cloudInfo is cleared, so it already holds this cloud's
				// values.
				cloudValue.put("cloudinfo", cloudInfo);
				cloudValue.put("appsinfo", appsInfo);
				info.add(cloudValue.toJSONString());
				cloudInfo.clear();
			}
		}
		return info;
	}

	/**
	 * 获取指定云下的所有应用及其菜单信息
	 * @param cloudId
	 * @return
	 */
	public List<String> getAppsRuntimeMainConsoleInfoByCloudId(String cloudId) {

		// Takes the cloud's active apps and, for each number, reads AppInfo and its menus from
		// AppMetadataCache. Apps that fail to load or are not real runtime are skipped and
		// collected for the debug log. Each remaining app becomes a JSON string {id, number, name,
		// menus}, with menus nested by getFormatMenus. Returns null when the cloud has no apps.
		Map<String, String> apps = getAppNumbersByCloudId(cloudId, true);
		if (apps == null || apps.size() == 0) {
			return null; // 当前云下应用列表为空，不需要加载
		}

		LOGGER.debug(cloudId + " : kd.bos.devportal.service.BizAppServiceImpl.getAppNumbersByCloudId : " + SerializationUtils.toJsonString(apps));

		List<String> ret = new ArrayList<>(apps.size());
		// One JSONObject is reused: it is serialized and cleared per app, so a menus key never
		// carries over to the next app.
		JSONObject appInfo = new JSONObject();
		List<String> continueApps = new ArrayList<String>(10);
		// 遍历此应用下的所有的菜单项
		for (String appNumber : apps.values()) {
			AppInfo app = null;
			List<AppMenuInfo> menusInfo = null;
			try {
				app = AppMetadataCache.getAppInfo(appNumber);
				menusInfo = AppMetadataCache.getAppMenusInfoByAppId(appNumber);
			} catch (Exception e) {
				// If getAppInfo throws, app stays null and the app is skipped below; if only the
				// menu read throws, the app is kept without a menus key.
				String msg = ResManager.loadKDString("应用ID为：%s 的应用元数据异常。", "BizAppServiceImpl_0", "bos-mservice-devportal", appNumber);
				LOGGER.error(msg, e);
			}
			// isRealRuntime alone decides inclusion; excluded numbers are reported only in the
			// debug log.
			if (app == null || app.isRealRuntime() == false) {
				continueApps.add(appNumber);
				continue;
			}
			appInfo.put("id", app.getId());
			appInfo.put("number", app.getAppId());
			// A missing name falls back to a localized "unnamed" text rather than null.
			appInfo.put("name", app.getName() == null ? ResManager.loadKDString("未命名", "BizAppServiceImpl_1", "bos-mservice-devportal") : app.getName().getLocaleValue());
			// 根据AppeMenuInfo结构生成json结构数据
			if (menusInfo != null) {
				JSONArray menus = getFormatMenus(menusInfo);
				appInfo.put("menus", menus);
			}
			ret.add(appInfo.toJSONString());
			appInfo.clear();
		}
		LOGGER.debug(cloudId + " : app == null || !app.isRealRuntime() : " + SerializationUtils.toJsonString(continueApps));

		return ret;
	}

	/**
	 * Sorts the given list in place by seq, optionally drops menus whose visible value is "false"
	 * or "0", then builds a two-level tree keyed by menu id: top-level menus carry form fields and
	 * a submenus array, and each child is appended to its parent's submenus. A child seen before
	 * its parent creates a stub {id, submenus} that the parent completes later; a menu whose
	 * parent is itself a child lands under a separate top-level stub.
	 */
	private JSONArray getDesigntimeFormatMenus(List<AppMenuElement> menus, boolean onlyVisble) {
		JSONArray formatMenus = new JSONArray();
		if(menus != null && menus.size() > 0) {
			Collections.sort(menus, new Comparator<AppMenuElement>() {
				@Override
				public int compare(AppMenuElement o1, AppMenuElement o2) {
					// Short seq values widen to int, so the subtraction cannot overflow.
					return o1.getSeq()-o2.getSeq();
				}
			});
			Map<String,JSONObject> mapMenu = new HashMap<>();
			for(AppMenuElement menu : menus) {
				if(onlyVisble && ("false".equals(menu.getVisible()) || "0".equals(menu.getVisible()))) {
					continue;
				}
				JSONObject menuInfo = new JSONObject();
				String parentId = menu.getParentId();
				String menuId = menu.getId();
				if(StringUtils.isBlank(parentId)) {
					// A missing entry counts as blank, so a new node starts here; an existing stub
					// is reused and filled in, keeping the submenus already attached.
					if(StringUtils.isBlank(mapMenu.get(menuId))) {
						menuInfo.put("id", menuId);
					} else {
						menuInfo = mapMenu.get(menuId);
					}
					menuInfo.put("name", menu.getName());
					String formId = menu.getFormId();
					if(StringUtils.isNotBlank(formId)) {
						menuInfo.put(FORMID, formId);
						menuInfo.put(FORMNAME, menu.getFormName());
						menuInfo.put(FORMNUMBER, menu.getFormNumber());
					}

					if(StringUtils.isBlank(menuInfo.get(SUBMENUS))) {
						menuInfo.put(SUBMENUS, new JSONArray());
					}
					mapMenu.put(menuId, menuInfo);

				} else {//节点是叶子节点
					JSONObject subMenuInfo = new JSONObject();

					subMenuInfo.put("id", menuId);
					subMenuInfo.put("name", menu.getName());
					String formId = menu.getFormId();
					if(StringUtils.isNotBlank(formId)) {
						subMenuInfo.put(FORMID, formId);
						subMenuInfo.put(FORMNAME, menu.getFormName());
						subMenuInfo.put(FORMNUMBER, menu.getFormNumber());
					}
					JSONObject parentMenu = mapMenu.get(parentId);
					JSONArray subMenus = new JSONArray();
					// Parent not yet seen: the fresh menuInfo becomes its stub holding the new
					// child list; parent seen: the child joins that parent's own submenus array.
					if(StringUtils.isBlank(parentMenu)) {
						menuInfo.put("id", parentId);
						mapMenu.put(parentId, menuInfo);
					} else {
						menuInfo = parentMenu;
						subMenus = menuInfo.getJSONArray(SUBMENUS);
					}
					subMenus.add(subMenuInfo);
					menuInfo.put(SUBMENUS, subMenus);
				}
			}
			// Top-level order follows HashMap iteration, not seq; only the submenus keep the
			// sorted order.
			formatMenus.addAll(mapMenu.values());
		}
		return formatMenus;
	}

	/**
	 * Runtime counterpart for AppMenuInfo lists: no sorting or visibility filter, names resolved
	 * to the current locale with an empty string for a blank name, and formName and formNumber
	 * always written, formNumber holding the menu's form id. Stubs, stitching and HashMap ordering
	 * work as in getDesigntimeFormatMenus.
	 */
	private JSONArray getFormatMenus(List<AppMenuInfo> menus) {
		JSONArray formatMenus = new JSONArray();
		Map<String,JSONObject> mapMenu = new HashMap<>();
		if(menus != null) {
			for(AppMenuInfo menu : menus) {
				JSONObject menuInfo = new JSONObject();
				String parentId = menu.getParentId();
				String menuId = menu.getId();
				LocaleString menuName = menu.getName();
				if(StringUtils.isBlank(parentId)) {
					if(StringUtils.isBlank(mapMenu.get(menuId))) {
						menuInfo.put("id", menuId);
					} else {
						menuInfo = mapMenu.get(menuId);
					}

					String name = "";
					if(StringUtils.isNotBlank(menuName)) {
						name = menuName.getLocaleValue();
					}
					menuInfo.put("name", name);
					menuInfo.put(FORMNAME, menu.getFormName());
					menuInfo.put(FORMNUMBER, menu.getFormId());

					if(StringUtils.isBlank(menuInfo.get(SUBMENUS))) {
						menuInfo.put(SUBMENUS, new JSONArray());
					}
					mapMenu.put(menuId, menuInfo);

				} else {//节点是叶子节点
					JSONObject subMenuInfo = new JSONObject();

					subMenuInfo.put("id", menuId);
					String name = "";
					if(StringUtils.isNotBlank(menuName)) {
						name = menuName.getLocaleValue();
					}
					subMenuInfo.put("name", name);
					subMenuInfo.put(FORMNAME, menu.getFormName());
					subMenuInfo.put(FORMNUMBER, menu.getFormId());

					JSONObject parentMenu = mapMenu.get(parentId);
					JSONArray subMenus = new JSONArray();
					if(StringUtils.isBlank(parentMenu)) {
						menuInfo.put("id", parentId);
						mapMenu.put(parentId, menuInfo);
					} else {
						menuInfo = parentMenu;
						subMenus = menuInfo.getJSONArray(SUBMENUS);
					}
					subMenus.add(subMenuInfo);
					menuInfo.put(SUBMENUS, subMenus);
				}
			}
			formatMenus.addAll(mapMenu.values());
		}
		return formatMenus;
	}

	/**
	 * Loads clouds outside the blacklist and product-model filter, ordered by sequence, and emits
	 * one JSON string per cloud that has apps: {cloudinfo:{id, number, name, seq, image,
	 * backimage}, appsinfo:[...]}. Returns null when no cloud passes the filters; onlyActive
	 * chooses how getAppsRuntimeInfoByCloudId collects apps.
	 */
	public List<String> getSysAppsRuntimeInfoGroupByCloud(boolean onlyActive) {
		String selectFields = "id, sequence, number, name, image, backimage";
		List<String> info = new ArrayList<>();
		QFilter[] filters = RunModeServiceHelper.getCloudIdBlacklistFilters(null, "id");
		filters = ProductModelFilterUtils.appendCloudIdQFilter(filters, "id");
		Map<Object, DynamicObject> cloudMap = BusinessDataServiceHelper
				.loadFromCache(BOS_DEVPORTAL_BIZCLOUD, selectFields, filters, SEQUENCE);
		if (cloudMap == null || cloudMap.size() == 0) {
			return null;
		}

		JSONObject cloudValue = new JSONObject();
		for (DynamicObject cloud : cloudMap.values()) {
			String cloudId = cloud.getString("id");
			List<String> appsInfo = getAppsRuntimeInfoByCloudId(cloudId, onlyActive);
			if (appsInfo != null && appsInfo.size() > 0) {
				JSONObject cloudInfo = new JSONObject();
				cloudInfo.put("id", cloudId);
				cloudInfo.put("number", cloud.getString("number"));
				cloudInfo.put("name", cloud.getLocaleString("name").getLocaleValue());
				// seq is emitted as a string here, whereas the console listing emits it as a
				// short.
				cloudInfo.put("seq", cloud.getString(SEQUENCE));
				String image = cloud.getString(IMAGE);
				String bgImage = cloud.getString(BACKIMAGE);
				if (image == null || "".equals(image.trim())) {
					image = IMAGESPATH;
				}
				if (bgImage == null || "".equals(bgImage.trim())) {
					bgImage = IMAGESPATH;
				}

				cloudInfo.put(IMAGE, image);
				cloudInfo.put(BACKIMAGE, bgImage);

				cloudValue.put("cloudinfo", cloudInfo);
				cloudValue.put("appsinfo", appsInfo);
				info.add(cloudValue.toJSONString());
				// cloudValue is cleared after serializing, and a fresh cloudInfo is made for each
				// cloud.
				cloudValue.clear();
			}
		}
		return info;
	}

	public List<String> getSysAppsRuntimeInfoGroupByCloud() {
		return getSysAppsRuntimeInfoGroupByCloud(true);
	}

	public List<String> getAppsRuntimeInfoByCloudId(String cloudId) {
		return getAppsRuntimeInfoByCloudId(cloudId, true);
	}

	/**
	 * Resolves the number to an id, loads the full app metadata and returns a JSON string in which
	 * most optional keys appear only when non-blank. Returns null when no metadata is found;
	 * cloudNum is added only if the cloud record loads from cache.
	 */
	public String getAppRuntimeInfo(String appNumber) {
		String bizAppId = getAppIdByAppNumber(appNumber);
		AppMetadata appMeta = AppMetaServiceHelper.loadAppMetadataById(bizAppId);

		JSONObject obj = new JSONObject();
		if (appMeta == null) {
			return null;
		}

		String appId = appMeta.getNumber();
		if (StringUtils.isNotBlank(appId)) {
			obj.put("number", appId);
			obj.put(APPID, appId);
		}
		if (StringUtils.isNotBlank(bizAppId)) {
			obj.put("id", bizAppId);
		}
		Short seq = appMeta.getAppElement().getSeq();
		if (StringUtils.isNotBlank(seq)) {
			obj.put("seq", seq);
		}
		String cloudId = appMeta.getBizCloudID();
		if (StringUtils.isNotBlank(cloudId)) {
			obj.put("cloudId", cloudId);
			String selectFields = "number";
			DynamicObject cloud = BusinessDataServiceHelper.loadSingleFromCache(cloudId,
					BOS_DEVPORTAL_BIZCLOUD, selectFields);
			if (cloud != null) {
				obj.put("cloudNum", cloud.getString("number"));
			}

		}
		String dbRoute = appMeta.getAppElement().getDbRoute();
		if (StringUtils.isNotBlank(dbRoute)) {
			obj.put("dbRoute", dbRoute);
		}
		String image = appMeta.getAppElement().getImage();
		if (StringUtils.isNotBlank(image)) {
			obj.put(IMAGE, image);
		}
		String homeId = appMeta.getAppElement().getMainFormID();
		if (StringUtils.isNotBlank(homeId)) {
			obj.put("homeId", homeId);
		}
		String homeNum = appMeta.getAppElement().getMainFormNumber();
		if (StringUtils.isNotBlank(homeNum)) {
			obj.put("homeNum", homeNum);
		}
		String openType = appMeta.getAppElement().getOpenType();
		if (StringUtils.isNotBlank(openType)) {
			obj.put("openType", openType);
		}
		// true:是显式注册的全端应用, false:不是全端应用
		boolean allUserApp = "1".equals(appMeta.getAppElement().getAllUserApp());
		if (StringUtils.isNotBlank(allUserApp)) {
			obj.put("allUserApp", allUserApp);
		}
		// realRuntime is written only as false, when visible is not "1" or deploy status is not
		// "2"; a visible, deployed app has no realRuntime key.
		if (!"1".equals(appMeta.getAppElement().getVisible())
				|| !"2".equals(appMeta.getAppElement().getDeployStatus())) {
			obj.put("realRuntime", false);
		}
		String userType = appMeta.getAppElement().getUserType();
		if (StringUtils.isNotBlank(userType)) {
			obj.put("userType", userType);
		}
		String orgFunc = appMeta.getAppElement().getOrgFunc();
		if (StringUtils.isNotBlank(orgFunc)) {
			obj.put("orgFunc", orgFunc);
		}

		String mainFormType = appMeta.getAppElement().getMainFormType();
		if (StringUtils.isNotBlank(mainFormType)) {
			obj.put("mainFormType", mainFormType);
		}

		String homeURL = appMeta.getAppElement().getHomeURL();
		if (StringUtils.isNotBlank(homeURL)) {
			obj.put("homeURL", homeURL);
		}

		obj.put("name", appMeta.getAppElement().getName());
		obj.put(DESCRIPTION, appMeta.getAppElement().getDescription());
		return obj.toJSONString();
	}

	/**
	 * Returns the app's menus as a JSON array string, one flat object per menu, with appId set to
	 * the app number and optional keys only when non-blank. Form ids are first turned into form
	 * numbers so that one query can map every form number to its entity number.
	 */
	public String getAppRuntimeMenusInfo(String appNumber) {
		String bizAppId = getAppIdByAppNumber(appNumber);
		AppMetadata appMeta = AppMetaServiceHelper.loadAppMetadataById(bizAppId);
		String appId = appMeta.getNumber();
		JSONArray menus = new JSONArray();

		List<String> formIdList = new ArrayList<>(appMeta.getAppMenus().size());
		for (AppMenuElement menu : appMeta.getAppMenus()) {
			String formId = menu.getFormId();
			if (StringUtils.isNotBlank(formId)) {
				formIdList.add(MetadataDao.getNumberById(formId));
			}
		}

		// If no menu has a form, getEntityNumsByFormNums runs without a WHERE and maps every form
		// that has an entity; forms without one get a null entityNumber below.
		Map<String, String> formEntityNumMap = getEntityNumsByFormNums(formIdList);

		for (AppMenuElement menu : appMeta.getAppMenus()) {
			JSONObject objMenu = new JSONObject();
			String menuId = menu.getId();
			if (StringUtils.isNotBlank(menuId)) {
				objMenu.put("id", menuId);
			}
			objMenu.put(APPID, appId);
			Short menuSeq = menu.getSeq();
			if (StringUtils.isNotBlank(menuSeq)) {
				objMenu.put("seq", menuSeq);
			}
			String formId = menu.getFormId();
			if (StringUtils.isNotBlank(formId)) {
				objMenu.put(FORMID, MetadataDao.getNumberById(formId));
				objMenu.put("entityNumber", formEntityNumMap.get(MetadataDao.getNumberById(formId)));
			}
			String paramType = menu.getParameterType();
			if (StringUtils.isNotBlank(paramType)) {
				objMenu.put("paramType", paramType);
			}
			String parameters = menu.getParameter();
			if (StringUtils.isNotBlank(parameters)) {
				objMenu.put("params", parameters);
			}
			String menuOpenType = menu.getOpenType();
			if (StringUtils.isNotBlank(menuOpenType)) {
				objMenu.put("openType", menuOpenType);
			}
			String permission = menu.getPermission();
			if (StringUtils.isNotBlank(permission)) {
				objMenu.put("permission", permission);
			}
			String parentId = menu.getParentId();
			if (StringUtils.isNotBlank(parentId)) {
				objMenu.put("parentId", parentId);
			}
			String naviVector = menu.getVectorImage();
			if (StringUtils.isNotBlank(naviVector)) {
				objMenu.put("naviVector", naviVector);
			}
			String shortcutIcon = menu.getIconShortcut();
			if (StringUtils.isNotBlank(shortcutIcon)) {
				objMenu.put("shortcutIcon", shortcutIcon);
			}
			objMenu.put("name", menu.getName());
			objMenu.put(DESCRIPTION, menu.getDescription());
			objMenu.put("formName", menu.getFormName());
			menus.add(objMenu);
		}
		return menus.toString();
	}

	/**
	 * 获取指定云下的所有应用信息
	 *
	 * @param cloudId
	 * @param onlyActive
	 * @return
	 */
	public List<String> getAppsRuntimeInfoByCloudId(String cloudId, boolean onlyActive) {

		// With onlyActive, each number is checked against AppMetadataCache: the portal app, apps
		// that fail to load or are not real runtime, and apps without a bos_devportal_bizapp
		// record by number are skipped, and deploystatus is reported as "2". Without it, metadata
		// is loaded by id, invisible ("0") and portal apps are skipped, and the stored deploy
		// status is reported. Returns null when the cloud yields no apps.
		Map<String, String> apps = getAppNumbersByCloudId(cloudId, onlyActive); // Map<Id, Number>
		if (apps == null || apps.size() == 0) {
			return null; // 当前云下应用列表为空，不需要加载
		}

		List<String> ret = new ArrayList<>();

		if (onlyActive) {
			for (String appNumber : apps.values()) {
				if (PORTAL.equals(appNumber)) { // 门户应用不显示
					continue;
				}

				AppInfo app = null;
				try {
					app = AppMetadataCache.getAppInfo(appNumber);
				} catch (Exception e) {
					String msg = ResManager.loadKDString("应用ID为：%s 的应用元数据异常。", "BizAppServiceImpl_0", "bos-mservice-devportal", appNumber);
					LOGGER.error(msg, e);
				}
				if (app == null || app.isRealRuntime() == false) {
					continue;
				}

				DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache("bos_devportal_bizapp", INDUSTRY,
						new QFilter[] { new QFilter("number", "=", appNumber) });
				if (obj == null) {
					continue;
				}

				// The seq is narrowed to short, then widened into the int parameter.
				JSONObject appInfo = getAppInfo(app.getId(), app.getNumber(), app.getName(), app.getSeq().shortValue(),
						app.getImage(), app.getDescription(), "2");
				DynamicObject industry = (DynamicObject) obj.get(INDUSTRY);
				if (industry != null) {
					appInfo.put(INDUSTRY, industry.getLocaleString(SIMPLENAME));
				}
				ret.add(appInfo.toJSONString());
			}
		} else {
			for (Map.Entry<String, String> appEntry : apps.entrySet()) {
				AppMetadata metadata = null;
				String appId = appEntry.getKey();
				try {
					metadata = AppMetaServiceHelper.loadAppMetadataFromCacheById(appId, true);
				} catch (Exception e) {
					String msg = ResManager.loadKDString("应用ID为：%s 的应用元数据异常。", "BizAppServiceImpl_0", "bos-mservice-devportal", appEntry.getValue());
					LOGGER.error(msg, e);
				}
				// Only the exact visible value "0" counts as hidden here; deploy status was
				// already limited by getAppNumbersByCloudId.
				if (metadata == null || "0".equals(metadata.getAppElement().getVisible()) || PORTAL.equals(metadata.getNumber())) {
					continue;
				}

				JSONObject appInfo = getAppInfo(appId, metadata.getNumber(), metadata.getName(),
						metadata.getAppElement().getSeq(), metadata.getAppElement().getImage(),
						metadata.getAppElement().getDescription(), metadata.getAppElement().getDeployStatus());

				DynamicObject obj = BusinessDataServiceHelper.loadSingleFromCache("bos_devportal_bizapp", INDUSTRY,
						new QFilter[] { new QFilter("id", "=", appId) });
				if (obj != null && obj.get(INDUSTRY) != null) {
					DynamicObject industry = (DynamicObject) obj.get(INDUSTRY);
					appInfo.put(INDUSTRY, industry.getLocaleString(SIMPLENAME));
				}
				ret.add(appInfo.toJSONString());

			}
		}
		return ret;
	}

	/**
	 * This overload resolves the name to the current locale string and takes the description as a
	 * plain string; the ILocaleString overloads store both locale objects as they are.
	 */
	private JSONObject getAppInfo(String id, String number, LocaleString name, int seq, String image, String description,
			String deploystatus) {
		JSONObject appInfo = new JSONObject();
		appInfo.put("id", id);
		appInfo.put("number", number);
		appInfo.put("name", name.getLocaleValue());
		appInfo.put("seq", seq);
		appInfo.put(IMAGE, image);
		appInfo.put(DESCRIPTION, description);
		appInfo.put(DEPLOYSTATUS, deploystatus);
		return appInfo;
	}

	/**
	 * The blank isv and type make the nine-argument overload omit both keys.
	 */
	private JSONObject getAppInfo(String id, String number, ILocaleString name, int seq, String image,
			ILocaleString description, String deploystatus) {
		JSONObject appInfo = getAppInfo(id, number, name, seq, image, description, deploystatus, "", "");
		return appInfo;
	}

	/**
	 * isv and type are added only when non-blank; the design-time listing passes them, the runtime
	 * listings call the shorter overload.
	 */
	private JSONObject getAppInfo(String id, String number, ILocaleString name, int seq, String image,
			ILocaleString description, String deploystatus, String isv, String type) {
		JSONObject appInfo = new JSONObject();
		appInfo.put("id", id);
		appInfo.put("number", number);
		appInfo.put("name", name);
		appInfo.put("seq", seq);
		appInfo.put(IMAGE, image);
		appInfo.put(DESCRIPTION, description);
		appInfo.put(DEPLOYSTATUS, deploystatus);
		if (StringUtils.isNotBlank(isv)) {
			appInfo.put("isv", isv);
		}
		if (StringUtils.isNotBlank(type)) {
			appInfo.put("type", type);
		}
		return appInfo;
	}

	/**
	 * Cloud counterpart of getAppInfo: name and description stay locale objects and no image
	 * fallback is applied.
	 */
	private JSONObject getCloudInfo(String id, String number, ILocaleString name, int seq, String image,
			ILocaleString description) {
		JSONObject cloudInfo = new JSONObject();
		cloudInfo.put("id", id);
		cloudInfo.put("number", number);
		cloudInfo.put("name", name);
		cloudInfo.put("seq", seq);
		cloudInfo.put(IMAGE, image);
		cloudInfo.put(DESCRIPTION, description);

		return cloudInfo;
	}

	/**
	 * Get an app metadata by using APP ID
	 *
	 *
	 * @see kd.bos.devportal.api.BizAppService#getAppRuntimeMetaById(java.lang.String)
	 *
	 * @param appId
	 * @return always null
	 */
	@Deprecated
	public String getAppRuntimeMetaById(String appId) {

		// The app JSON, sorted menus and sorted packets are assembled from cached metadata, and as
		// the method documentation states the return value is null; the sorting is done in place
		// on the metadata's lists.
		AppMetadata metadata = AppMetaServiceHelper.loadAppMetadataFromCacheById(appId, true);

		JSONObject ret = getAppInfo(appId, metadata.getNumber(), metadata.getName(), metadata.getAppElement().getSeq(),
				metadata.getAppElement().getImage(), metadata.getAppElement().getDescription().getLocaleValue(),
				metadata.getAppElement().getDeployStatus());

		// 应用下所有的菜单项
		List<String> menus = getAppMenusRuntimeInfo(metadata);
		ret.put("menus", menus);

		// 获取功能包列表
		List<String> funcs = getAppFuncsRuntimeInfo(metadata);
		ret.put("funcs", funcs);

		return null;
	}

	/**
	 * Sorts the metadata's menu list in place by seq and emits one JSON string per menu {id,
	 * number, name, parentid, seq}, reusing one JSONObject cleared after each serialization; the
	 * output stays flat and in seq order.
	 */
	@Deprecated
	private List<String> getAppMenusRuntimeInfo(AppMetadata metadata) {
		// 对菜单项进行排序
		List<AppMenuElement> menus = metadata.getAppMenus();
		Collections.sort(menus, new Comparator<AppMenuElement>() {
			@Override
			public int compare(AppMenuElement o1, AppMenuElement o2) {
				return o1.getSeq() - o2.getSeq();
			}
		});

		List<String> ret = new ArrayList<>(menus.size());
		JSONObject menuInfo = new JSONObject();
		for (AppMenuElement menu : menus) {
			menuInfo.put("id", menu.getId());
			menuInfo.put("number", menu.getNumber());
			menuInfo.put("name", menu.getName().getLocaleValue());
			menuInfo.put("parentid", menu.getParentId());
			menuInfo.put("seq", menu.getSeq());
			ret.add(menuInfo.toJSONString());
			menuInfo.clear();
		}

		return ret;
	}

	/**
	 * 获取应用的所有菜单项信息，每个菜单项为一个json字符串 {id:, number:, name:, parentid:, seq:}
	 *
	 * @param appId
	 * @return
	 */
	@Deprecated
	public List<String> getAppMenusRuntimeInfoById(String appId) {
		// Reads cached metadata by id and hands it to the flat menu builder above.
		AppMetadata metadata = AppMetaServiceHelper.loadAppMetadataFromCacheById(appId, true);
		return getAppMenusRuntimeInfo(metadata);
	}

	/**
	 * Same flat, seq-sorted output for function packets, sorting the metadata's packet list in
	 * place.
	 */
	@Deprecated
	private List<String> getAppFuncsRuntimeInfo(AppMetadata metadata) {
		List<AppFunctionPacketElement> funcs = metadata.getAppFunctionPackets();
		Collections.sort(funcs, new Comparator<AppFunctionPacketElement>() {
			@Override
			public int compare(AppFunctionPacketElement o1, AppFunctionPacketElement o2) {
				return o1.getSeq() - o2.getSeq();
			}
		});

		List<String> ret = new ArrayList<>(funcs.size());
		JSONObject funcInfo = new JSONObject();
		for (AppFunctionPacketElement func : funcs) {
			funcInfo.put("id", func.getId());
			funcInfo.put("number", func.getNumber());
			funcInfo.put("name", func.getName().getLocaleValue());
			funcInfo.put("parentid", func.getParentId());
			funcInfo.put("seq", func.getSeq());
			ret.add(funcInfo.toJSONString());
			funcInfo.clear();
		}

		return ret;
	}

	/**
	 * 获取应用的所有功能包信息，每个功能包为一个json字符串 {id:, number:, name:, parentid:, seq:}
	 */
	public List<String> getAppFuncsRuntimeInfoById(String appId) {
		AppMetadata metadata = AppMetaServiceHelper.loadAppMetadataFromCacheById(appId, true);
		return getAppFuncsRuntimeInfo(metadata);
	}

	@Deprecated
	public DynamicObject getBizAppByID(String appID) {
		// Loads the full bos_devportal_bizapp object by primary key.
		DynamicObject bizApp = BusinessDataServiceHelper.loadSingle(appID, "bos_devportal_bizapp");
		return bizApp;
	}

	/**
	 * 通过应用id获取应用元数据，返回json格式的字符串
	 */
	@Deprecated
	public String getAppMetadataByID(String appID) {
		AppMetadata appMetadataById = AppMetaServiceHelper.loadAppMetadataFromCacheById(appID, true);
		String appMetadata = AppMetaServiceHelper.serializeToJSONString(appMetadataById, null);
		return appMetadata;
	}

	/**
	 * <h3>获取全部应用信息(不包括黑名单中的和产品模型不需要的)</h3>
	 *
	 * <p>
	 * 结果按云分组，每个云对应一个数组：首元素为云信息(iscloud为true)，其后为该云下的应用信息。
	 * 结果以JSON字符串返回并放入缓存。
	 * </p>
	 *
	 * @return JSON格式的字符串.
	 */
	public String getAllAppInfo() {
		// Reads the same isyzjspecialversion parameter as searchAppAndMenu; here it only decides
		// whether the cached portal JSON can be reused.
		AppParam appParam = new AppParam();
		appParam.setAppId("83bfebc8000037ac");
		appParam.setViewType("15");
		appParam.setOrgId(100000L);
		appParam.setActBookId(0L);
		boolean paramFlag = false;
		Map<String, Object> paramMap = SystemParamServiceHelper.loadAppParameterFromCache(appParam);
		if (paramMap != null) {
			if (paramMap.get(ISYZJSPECIALVERSION) != null) {
				paramFlag = (Boolean) paramMap.get(ISYZJSPECIALVERSION);
			}
		}
		String paramFlagCache = getIsyzjspecialversionCache();
		String portalAppInfo = MetadataDao.getAllPortalAppCache();
		// The cached JSON is reused only when present and built under the same flag; the flag is
		// stored as "true" or "false", matching String.valueOf. Otherwise the flag cache is
		// updated first and the JSON rebuilt.
		if (StringUtils.isNotBlank(portalAppInfo) && String.valueOf(paramFlag).equals(paramFlagCache)) {
			return portalAppInfo;
		} else {
			putIsyzjspecialversionCache(paramFlag);
		}
		String selectFields = "id, sequence, number, name, image, backimage, industry";
		QFilter[] filters = RunModeServiceHelper.getCloudIdBlacklistFilters(null, "id");
		filters = ProductModelFilterUtils.appendCloudIdQFilter(filters, "id");
		Map<Object, DynamicObject> cloudMap = BusinessDataServiceHelper
				.loadFromCache(BOS_DEVPORTAL_BIZCLOUD, selectFields, filters, SEQUENCE);
		// With no cloud left after filtering, null is returned and the portal JSON cache is not
		// written, although the flag cache already was.
		if (cloudMap == null || cloudMap.size() == 0) {
			return null;
		}
		// 1、先查询所有存在的云，数据查询根据序号进行升序排序，查询的结果保存为Map（保持顺序），key-值为“id”。
		// 2、遍历所有的云，在已存在的云映射中创建一个JSonArray数组，并把这个数组的引用保存到Map中
		// 3、再全局查询所有的应用，存放到Map中
		// 4、遍历应用，取出每一个应用中记录的所属云的id，在云Map中查找到该云对应的JSONArray数组，把这个应用序列化后放到JSONArray里面。
		// 5、最后把Map的所有值遍历一次放入JSONArray后序列化得出结果。
		Map<String, JSONArray> cloudJsonMap = new LinkedHashMap<>((int) (cloudMap.size() / 0.75 + 1));
		// The capacity size / 0.75 + 1 keeps the map below its resize threshold, e.g. 6 clouds
		// give 9; insertion order keeps the clouds' sequence order.
		for (DynamicObject cloudObject : cloudMap.values()) {
			String cloudId = cloudObject.getString("id");
			// The same fixed cloud id is skipped here; since apps attach only to clouds present in
			// this map, its apps are dropped as well.
			if ("2HGKCE94QELW".equalsIgnoreCase(cloudId)) { // 跳过指定云
				continue;
			}
			JSONObject cloudJson = new JSONObject();
			String image = cloudObject.getString(IMAGE);
			String bgImage = cloudObject.getString(BACKIMAGE);
			if (image == null || "".equals(image.trim())) {
				image = IMAGESPATH;
			}
			if (bgImage == null || "".equals(bgImage.trim())) {
				bgImage = IMAGESPATH;
			}
			cloudJson.put("id", cloudId);
			cloudJson.put("name", cloudObject.getLocaleString("name"));
			cloudJson.put("seq", cloudObject.getInt(SEQUENCE));
			cloudJson.put("pgimage", image);
			cloudJson.put("bgimage", bgImage);
			cloudJson.put("iscloud", Boolean.TRUE);
			DynamicObject industry = cloudObject.getDynamicObject(INDUSTRY);
			if (industry != null) {
				cloudJson.put(INDUSTRY, industry.getLocaleString(SIMPLENAME));
			}
			JSONArray cloudArray = new JSONArray();
			cloudArray.add(cloudJson);
			cloudJsonMap.put(cloudId, cloudArray);
		}

		// Default-group apps come first; in a gray group the group's apps are merged over them
		// with putAll, so equal keys take the group's entry.
		Map<String, AppInfo> apps = getAllAppRuntimeInfo();
		// 分组支持
		if (AppGroupUtils.isGrayGroup()){
			apps.putAll(getAllAppRuntimeInfo(AppGroupUtils.getCurrentAppGroup()));
		}

		for (AppInfo app : apps.values()) {
			String appNum = app.getAppId();
			if (PORTAL.equals(appNum)) { // 门户应用不显示
				continue;
			}
			String cloudId = app.getCloudId();
			JSONArray cloudAndAppArray = cloudJsonMap.get(cloudId);
			// Apps whose cloud was filtered out or skipped have no array and are left out.
			if (cloudAndAppArray == null) {
				continue;
			}
			cloudAndAppArray.add(getAppJson(app));
		}
		JSONArray allAppsInSystem = new JSONArray();

		for (Map.Entry<String, JSONArray> cloud : cloudJsonMap.entrySet()) {
			JSONArray array = cloud.getValue();
			allAppsInSystem.add(array);
		}
		// Each inner array starts with its cloud object (iscloud true) followed by its apps; the
		// serialized whole is cached for later calls.
		portalAppInfo = SerializationUtils.toJsonString(allAppsInSystem);
		MetadataDao.putAllPortalAppCache(portalAppInfo);
		return portalAppInfo;
	}

	/**
	 * 获取全部应用信息
	 *
	 * @param appGroup
	 * @return
	 */
	public String getAppGroupAllAppInfo(String appGroup) {
		// Flat, uncached list for one app group: every app except the portal app, via getAppJson,
		// with no cloud grouping and no flag check.
		Map<String, AppInfo> apps = getAllAppRuntimeInfo(appGroup);
		JSONArray cloudAppJson = new JSONArray();
		for (AppInfo app : apps.values()) {
			String appNum = app.getAppId();
			if (PORTAL.equals(appNum)) { // 门户应用不显示
				continue;
			}
			cloudAppJson.add(getAppJson(app));
		}
		return SerializationUtils.toJsonString(cloudAppJson);
	}

	/**
	 * Flattens AppInfo into the portal's lower-case keys; alluserapp becomes "1" or "0", a blank
	 * image gets a default icon path, and name and description stay locale objects.
	 */
	private JSONObject getAppJson(AppInfo app) {
		String appNum = app.getAppId();
		String cloudId = app.getCloudId();
		String appImage = app.getImage();
		ILocaleString name = app.getName();
		String alluserapp = app.isAllUserApp() ? "1" : "0";
		String usertype = app.getUserType();
		ILocaleString description = app.getDescription();
		short seq = app.getSeq();
		String id = app.getId();
		String homeNum = app.getHomeNum();
		String openType = app.getOpenType();
		String mainFormType = app.getMainFormType();
		String homeURL = app.getHomeURL();
		String isv = app.getIsv();
		JSONObject appJson = new JSONObject();
		if (StringUtils.isBlank(appImage)) {
			// 返回默认应用图标
			appImage = "icons/pc/application/gongyingxietong_48_48.png";
		}
		appJson.put("cloudid", cloudId);
		appJson.put("id", id);
		appJson.put("number", appNum);
		appJson.put(IMAGE, appImage);
		appJson.put("name", name);
		appJson.put("alluserapp", alluserapp);
		appJson.put("usertype", usertype);
		appJson.put(DESCRIPTION, description);
		appJson.put("seq", seq);
		appJson.put("opentype", openType);
		appJson.put("homenum", homeNum);
		appJson.put("mainformtype", mainFormType);
		appJson.put("homeURL", homeURL);
		appJson.put("isv", isv);
		return appJson;
	}

	/**
	 * Builds the WHERE body for runtime app queries: FAPPID NOT IN the app blacklist and FCLOUDID
	 * NOT IN the cloud blacklist, each extended with product-model exclusions and joined by AND
	 * when both exist. E.g. lists A and C give " FAPPID NOT IN (A)  AND FCLOUDID NOT IN (C) ";
	 * both empty give an empty string.
	 */
	private String getAppBlacklistSql() {
		StringBuilder sqlSB = new StringBuilder();
		String appNumberBlackList = RunModeServiceHelper.getAppNumFromBlacklist();
		appNumberBlackList = ProductModelFilterUtils.appendAppNumFilterStr(appNumberBlackList);

		String cloudIdBlacklist = RunModeServiceHelper.getCloudIdsFromBlackList();
		cloudIdBlacklist = ProductModelFilterUtils.appendCloudIdFilterStr(cloudIdBlacklist);
		if (StringUtils.isNotEmpty(appNumberBlackList)) {
			sqlSB.append(" FAPPID NOT IN (").append(appNumberBlackList).append(") ");
		}
		if (StringUtils.isNotEmpty(cloudIdBlacklist)) {
			String andSqlStr = StringUtils.isEmpty(appNumberBlackList) ? " FCLOUDID NOT IN (" : " AND FCLOUDID NOT IN (";
			sqlSB.append(andSqlStr).append(cloudIdBlacklist).append(") ");
		}

		return sqlSB.toString();
	}

	/**
	 * 查询全部并且排序
	 *
	 * @return 以应用编码为key的应用信息Map
	 */
	private Map<String, AppInfo> getAllAppRuntimeInfo() {
		// The default group reads the tables without a suffix.
		return getAllAppRuntimeInfo("defaultGroup");
	}

	/**
	 * 查询全部并且排序
	 *
	 * @param appGroup
	 * @return
	 */
	private Map<String, AppInfo> getAllAppRuntimeInfo(String appGroup) {
		// Without appmeta.runtimebuild.enable the cache's visible and enabled apps are returned
		// whatever appGroup is. Otherwise two queries run on the group's tables: the runtime table
		// ordered by cloud then sequence and limited by the blacklist SQL, then the _L table for
		// the collected apps' localized names and descriptions. Insertion order in the
		// LinkedHashMap keeps the first query's order.
		boolean buildEnable = Boolean.getBoolean("appmeta.runtimebuild.enable");
		if (!buildEnable) {
			return AppMetadataCache.getVisibleAndEnableAppInfos();
		}

		String selectFields = "FAPPID,FID,FSEQ,FCLOUDID,FCLOUDNUM,FDBROUTE,FIMAGE,FHOMEID,FHOMENUM,FOPENTYPE,FALLUSERAPP,FUSERTYPE,FORGFUNC,FDATA";
		String sql = String.format("SELECT %s FROM %s ORDER BY FCLOUDID,FSEQ", selectFields,
				getTableName(appGroup, T_META_APPRUNTIME));
		String appBlacklistSql = getAppBlacklistSql();
		if (StringUtils.isNotEmpty(appBlacklistSql)) {
			sql = String.format("SELECT %s FROM %s WHERE %s ORDER BY FCLOUDID,FSEQ", selectFields,
					getTableName(appGroup, T_META_APPRUNTIME), appBlacklistSql);
		}
		Map<String, AppInfo> runtimeApps = new LinkedHashMap<>();
		// Each row becomes an AppInfo with only non-blank columns set; FDATA is copied even when
		// null. SQLException is rethrown as a KDException carrying the SQL error code.
		ResultSetHandler<Object> callBackHanlder = rs -> {
            AppInfo app = null;
            try {
                while (rs.next()) {
                    app = new AppInfo();
                    String appId = rs.getString(FAPPID);
                    if (StringUtils.isNotBlank(appId)) {
                        app.setAppId(appId);
                        app.setNumber(appId);
                    }

                    String id = rs.getString("FID");
                    if (StringUtils.isNotBlank(id)) {
                        app.setId(id);
                    }

                    // The skip happens after the number and id were set but before the map put, so
                    // the partial AppInfo is simply dropped; the fixed-cloud check below works the
                    // same way.
                    if ("2HGKTA7HH43C".equalsIgnoreCase(id)) {
                        continue;  // 过滤指定应用
                    }

                    // JDBC getShort reads SQL NULL as 0.
                    Short seq = rs.getShort("FSEQ");
                    if (StringUtils.isNotBlank(seq)) {
                        app.setSeq(seq);
                    }
                    String cloudId = rs.getString("FCLOUDID");
                    if (StringUtils.isNotBlank(cloudId)) {
                        app.setCloudId(cloudId);
                    }

                    if ("2HGKCE94QELW".equalsIgnoreCase(cloudId)) {
                        continue;  // 过滤指定云
                    }

                    String cloudNum = rs.getString("FCLOUDNUM");
                    if (StringUtils.isNotBlank(cloudNum)) {
                        app.setCloudNum(cloudNum);
                    }

                    String dbRoute = rs.getString("FDBROUTE");
                    if (StringUtils.isNotBlank(dbRoute)) {
                        app.setDbRoute(dbRoute);
                    }

                    String image = rs.getString("FIMAGE");
                    if (StringUtils.isNotBlank(image)) {
                        app.setImage(image);
                    }

                    String homeId = rs.getString("FHOMEID");
                    if (StringUtils.isNotBlank(homeId)) {
                        app.setHomeId(homeId);
                    }

                    String homeNum = rs.getString("FHOMENUM");
                    if (StringUtils.isNotBlank(homeNum)) {
                        app.setHomeNum(homeNum);
                    }

                    String openType = rs.getString("FOPENTYPE");
                    if (StringUtils.isNotBlank(openType)) {
                        app.setOpenType(openType);
                    }

                    // true:是显式注册的全端应用, false:不是全端应用
                    boolean allUserApp = rs.getBoolean("FALLUSERAPP");
                    // JDBC getBoolean reads SQL NULL as false.
                    if (StringUtils.isNotBlank(allUserApp)) {
                        app.setAllUserApp(allUserApp);
                    }

                    String userType = rs.getString("FUSERTYPE");
                    if (StringUtils.isNotBlank(userType)) {
                        app.setUserType(userType);
                    }

                    String orgFunc = rs.getString("FORGFUNC");
                    if (StringUtils.isNotBlank(orgFunc)) {
                        app.setOrgFunc(orgFunc);
                    }

                    String data = rs.getString("FDATA");

                    app.setData(data);

                    // Keyed by FAPPID, so a later row with the same number replaces the earlier
                    // one.
                    runtimeApps.put(appId, app);
                }
            } catch (SQLException e) {
                throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
            }
            return null;
        };

		DB.query(DBRoute.meta, sql, null, callBackHanlder);

		// The language query runs only when apps were found, so its IN list is never empty.
		if (runtimeApps.size() > 0) {
			StringBuilder ids = new StringBuilder();
			for (String id : runtimeApps.keySet()) {
				// 在sql的in语句中必须把id用单引号包起来
				String idVal = "'" + id + "',";
				ids.append(idVal);
			}

			// substring drops the final comma, e.g. 'a','b', becomes 'a','b'; the table name
			// carries the group suffix from getTableName.
			String langSql = String.format("SELECT FAPPID,FLOCALEID,FNAME,FDESCRIPTION FROM %s WHERE FAPPID in (%s)",
					getTableName(appGroup, T_META_APPRUNTIME_L), ids.substring(0, ids.length() - 1));
			// Each locale row adds its name and description to the app's LocaleString, creating it
			// on first use, so an app ends with one entry per locale that has a non-blank value.
			ResultSetHandler<Object> callBackLangHanlder = rs -> {
                try {
                    while (rs.next()) {
                        String localeId = rs.getString("FLOCALEID");
                        String appId = rs.getString(FAPPID);
                        if (StringUtils.isNotBlank(localeId) && StringUtils.isNotBlank(appId)) {
                            AppInfo app = runtimeApps.get(appId);
                            String name = rs.getString(FNAME);
                            if (StringUtils.isNotBlank(name)) {
                                LocaleString langName = app.getName();
                                if (langName != null) {
                                    langName.setItem(localeId, name);
                                } else {
                                    langName = new LocaleString(localeId, name);
                                    app.setName(langName);
                                }
                            }

                            String description = rs.getString("FDESCRIPTION");
                            if (StringUtils.isNotBlank(description)) {
                                LocaleString langDesc = app.getDescription();
                                if (langDesc != null) {
                                    langDesc.setItem(localeId, description);
                                } else {
                                    langDesc = new LocaleString(localeId, description);
                                    app.setDescription(langDesc);
                                }
                            }
                        }
                    }
                } catch (SQLException e) {
                    throw new KDException(e, BosErrorCode.sQL, String.format("Error:%s", e.getMessage()));
                }
                return null;
            };

			DB.query(DBRoute.meta, langSql, null, callBackLangHanlder);
		}
		return runtimeApps;
	}

	/**
	 * 获取主表单和业务应用直接关系
	 *
	 * @param formId
	 * @return
	 */
	public DynamicObject getAppFpRelByFormId(String formId) {
		// Returns the bizapp field of the form's bos_devportal_unitrelform row, or null when the
		// form has none.
		QFilter[] filters = new QFilter[] { new QFilter("form", "=", formId) };
		DynamicObject unitRelForm = QueryServiceHelper.queryOne("bos_devportal_unitrelform", "bizapp",
				filters);
		return unitRelForm;
	}

	/**
	 * 通过表单ID获取应用元数据
	 *
	 * @param formID 表单ID
	 * @return
	 */
	public DynamicObject getBizAppByFormID(String formID) {
		// Null when the form has no relation row or the row has no app; otherwise the full app
		// object by id.
		DynamicObject unitRelForm = getAppFpRelByFormId(formID);
		if (unitRelForm == null || unitRelForm.get("bizapp") == null) {
			return null;
		}

		String bizAppId = unitRelForm.getString("bizapp");
		return getBizAppByID(bizAppId);
	}

	/**
	 * Collects the numbers of all bos_formmeta forms owned by the app or any app in its inherit
	 * path, e.g. inheritpath "a,b" for app c searches bizappid in (a, b, c). The app's number
	 * drives the entity blacklist, then product-model filters apply; appId must resolve to a
	 * cached record.
	 */
	public List<String> getDesigntimeAllFormIdsByAppId(String appId) {
		DynamicObject appObj = BusinessDataServiceHelper.loadSingleFromCache(appId,
				"bos_devportal_bizapp", "inheritpath");
		List<String> appIds = new ArrayList<String>();
		String inheritpath = appObj.getString("inheritpath");
		// A blank inheritpath leaves only the app itself in the list.
		if (StringUtils.isNotBlank(inheritpath)) {
			String[] pathArray = inheritpath.split(",");
			appIds.addAll(Arrays.asList(pathArray));
		}
		appIds.add(appId);
		QFilter[] filters = { new QFilter(BIZAPPID, "in", appIds.toArray(new String[appIds.size()])) };
		// 应用过滤
		String appNum = AppMetadataCache.getAppNumberById(appId);
		filters = RunModeServiceHelper.getEntityNumBlacklistFilters(appNum, filters, "number");// 处理实体黑名单
		filters = ProductModelFilterUtils.appendFormNumFilters("number", filters, appId);

		Map<Object, DynamicObject> formMap = BusinessDataServiceHelper.loadFromCache(BOS_FORMMETA,
				"number", filters);
		List<String> formIds = new ArrayList<String>(formMap.size());
		for (DynamicObject form : formMap.values()) {
			String formId = form.getString("number");
			formIds.add(formId);
		}
		return formIds;
	}

	/**
	 * Loads bos_devportal_bizapp records with optional filters: cloudId when not blank, type not
	 * "2" for onlyOriginal, and visible "1" for onlyVisible or onlyActive, with onlyActive also
	 * requiring deploy status "2". Blacklist, product model and one fixed app id are then
	 * excluded, and each record becomes app JSON with isv and type when set.
	 */
	public List<Object> getAppsDesigntimeInfo(String cloudId, boolean onlyOriginal, boolean onlyVisible,
			boolean onlyActive) {
		List<QFilter> filterList = new ArrayList<QFilter>();
		if (StringUtils.isNotBlank(cloudId)) {
			QFilter f = new QFilter(BIZCLOUD, "=", cloudId);
			filterList.add(f);
		}
		if (onlyOriginal) {
			QFilter f = new QFilter("type", "!=", "2"); // 去掉扩展应用,只显示原始应用
			filterList.add(f);
		}
		if (onlyActive) {
			QFilter f1 = new QFilter("visible", "=", "1"); // 去掉应用中的不可见数据
			QFilter f2 = new QFilter(DEPLOYSTATUS, "=", "2"); // 只显示已启用的应用
			filterList.add(f1);
			filterList.add(f2);
		} else if (onlyVisible) {
			QFilter f = new QFilter("visible", "=", "1"); // 去掉应用中的不可见数据
			filterList.add(f);
		}
		QFilter[] filters = filterList.toArray(new QFilter[filterList.size()]);
		filters = RunModeServiceHelper.getAppIdBlacklistFilters(filters, "id"); // 过滤黑名单
		filters = ProductModelFilterUtils.appendAppIdQFilter(filters, "id"); // 过滤产品模型
		filters = ArrayUtils.add(filters, new QFilter("id", "!=", "2HGKTA7HH43C"));// 去掉指定应用
		DynamicObject[] bizApps = BusinessDataServiceHelper.load("bos_devportal_bizapp",
				"id,number,name,description,sequence,image,bizcloud,deploystatus,isv,type", filters);
		List<Object> ret = new ArrayList<>(bizApps.length);
		for (DynamicObject bizApp : bizApps) {
			JSONObject appInfo = getAppInfo(bizApp.getString("id"), bizApp.getString("number"),
					bizApp.getLocaleString("name"), bizApp.getInt(SEQUENCE), bizApp.getString(IMAGE),
					bizApp.getLocaleString(DESCRIPTION), bizApp.getString(DEPLOYSTATUS), bizApp.getString("isv"),
					bizApp.getString("type"));
			ret.add(appInfo);
		}
		return ret;
	}

	@Override
	public List<Object> getAppMenusDesigntimeInfoByAppId(String appId, boolean onlyVisible) {
		List<Object> ret = new ArrayList<Object>();

		if (StringUtils.isNotBlank(appId)) {
			AppMetadata meta = AppReader.loadMeta(appId, false);

			if (meta != null) {
				List<AppMenuElement> menus = meta.getAppMenus();
				JSONArray menusInfo = getDesigntimeFormatMenus(menus, onlyVisible);
				ret = JSONArray.parseArray(menusInfo.toJSONString(), Object.class);
			}
		}
		return ret;
	}

	@Override
	public List<Object> getAppMenusDesigntimeInfoByAppId(String appId) {
		// This overload keeps invisible menus.
		return getAppMenusDesigntimeInfoByAppId(appId, false);
	}

	/**
	 * Returns modifyDate as epoch milliseconds in a string, or a fixed timestamp string when the
	 * app has no date, plus app, appmenus and appfuncs maps from AppLangItemBuilder for the app's
	 * domain model. build, buildAppItemsEx and splitReuslts are called in that order, and their
	 * menus and funcs keys are renamed on output. A blank id or missing metadata gives three empty
	 * maps and no modifyDate.
	 */
	public Object getAppMultiLangDataByAppId(String appId) {
		Map<String, Object> ret = new HashMap<>();
		Map<String, JSONObject> app = new HashMap<>();
		Map<String, JSONObject> appFuncs = new HashMap<>();
		Map<String, JSONObject> appMenus = new HashMap<>();
		if (StringUtils.isNotBlank(appId)) {
			AppMetadata meta = AppReader.loadMeta(appId, false);
			if (meta != null) {
				Date modifyDate = meta.getModifyDate();
				ret.put("modifyDate", modifyDate != null ? String.valueOf(modifyDate.getTime()) : "20210428194256235");

				DomainModelType domainModel = DomainModelType.getDomainModelType(meta.getModelType(), false);
				AppLangItemBuilder builder = new AppLangItemBuilder(new DomainModelBinder(domainModel));
				builder.build(appId);
				builder.buildAppItemsEx();
				Map<String, Map<String, JSONObject>> result = builder.splitReuslts();
				ret.put("app", result.get("app"));
				ret.put("appmenus", result.get("menus"));
				ret.put("appfuncs", result.get("funcs"));
				return ret;
			}
		}
		ret.put("app", app);
		ret.put("appmenus", appMenus);
		ret.put("appfuncs", appFuncs);
		return ret;
	}

	/**
	 * Loads clouds outside the blacklist and product model, ordered by sequence, skips the same
	 * fixed cloud id as getAllAppInfo, and returns getCloudInfo objects.
	 */
	public List<Object> getCloudsInfo() {
		String selectFields = "id, sequence, number, name, image, backimage,description";
		QFilter[] filters = RunModeServiceHelper.getCloudIdBlacklistFilters(null, "id");
		filters = ProductModelFilterUtils.appendCloudIdQFilter(filters, "id");
		DynamicObject[] clouds = BusinessDataServiceHelper.load(BOS_DEVPORTAL_BIZCLOUD, selectFields,
				filters, SEQUENCE);
		List<Object> ret = new ArrayList<>(clouds.length);
		for (DynamicObject cloud : clouds) {
			String cloudId = cloud.getString("id");
			if ("2HGKCE94QELW".equalsIgnoreCase(cloudId)) {
				continue; // 跳过指定云
			}
			JSONObject cloudInfo = getCloudInfo(cloud.getString("id"), cloud.getString("number"),
					cloud.getLocaleString("name"), cloud.getInt(SEQUENCE), cloud.getString(IMAGE),
					cloud.getLocaleString(DESCRIPTION));
			ret.add(cloudInfo);
		}
		return ret;
	}

	/**
	 * Same JSON for one cloud read from cache; the cloud must exist, since its fields are read
	 * directly.
	 */
	public String getCloudInfoById(String cloudId) {
		String selectFields = "id, sequence, number, name, image, backimage,description";
		DynamicObject cloud = BusinessDataServiceHelper.loadSingleFromCache(cloudId,
				BOS_DEVPORTAL_BIZCLOUD, selectFields);
		JSONObject cloudInfo = getCloudInfo(cloud.getString("id"), cloud.getString("number"),
				cloud.getLocaleString("name"), cloud.getInt(SEQUENCE), cloud.getString(IMAGE),
				cloud.getLocaleString(DESCRIPTION));
		return cloudInfo.toJSONString();
	}

	/**
	 * Returns the wide field set for every app outside the blacklist and product model, with no
	 * fixed-app exclusion.
	 */
	public DynamicObjectCollection getAllBizApps() {
		QFilter[] filters = RunModeServiceHelper.getAppIdBlacklistFilters(null, "id"); // 过滤黑名单
		filters = ProductModelFilterUtils.appendAppIdQFilter(filters, "id"); // 过滤产品模型
		DynamicObjectCollection bizApps = QueryServiceHelper.query("bos_devportal_bizapp",
				"id,number,name,description,sequence,image,masterid,type,parentid,inheritpath,bizcloud,deploystatus,visible",
				filters);
		return bizApps;
	}

	public DynamicObjectCollection getAllBizAppsByCloudID(String cloudID) {
		// Adds the same fixed app exclusion as getAppsDesigntimeInfo.
		QFilter[] filters = { new QFilter(BIZCLOUD, "=", cloudID) };
		filters = RunModeServiceHelper.getAppIdBlacklistFilters(filters, "id"); // 过滤黑名单
		filters = ProductModelFilterUtils.appendAppIdQFilter(filters, "id"); // 过滤产品模型
		filters = ArrayUtils.add(filters, new QFilter("id", "!=", "2HGKTA7HH43C"));// 去掉指定应用
		DynamicObjectCollection bizApps = QueryServiceHelper.query("bos_devportal_bizapp",
				"id,number,name,description,sequence,image,masterid,type,parentid,inheritpath,bizcloud,deploystatus,visible",
				filters);
		return bizApps;
	}

	public DynamicObjectCollection getAllBizAppsByCloudID(List<String> cloudIDs) {
		// Matches any of the given cloud ids; unlike the single-cloud overload, no fixed app id is
		// excluded.
		QFilter[] filters = { new QFilter(BIZCLOUD, "in", cloudIDs) };
		filters = RunModeServiceHelper.getAppIdBlacklistFilters(filters, "id"); // 过滤黑名单
		filters = ProductModelFilterUtils.appendAppIdQFilter(filters, "id"); // 过滤产品模型
		DynamicObjectCollection bizApps = QueryServiceHelper.query("bos_devportal_bizapp",
				"id,number,name,description,sequence,image,masterid,type,parentid,inheritpath,bizcloud,deploystatus,visible",
				filters);
		return bizApps;
	}

	/**
	 * Ids only, with the same filters as getAllBizApps, in the order the query returns them;
	 * getAllBizAppIdsByCloudID adds a cloud filter.
	 */
	public List<String> getAllBizAppIds() {
		QFilter[] filters = RunModeServiceHelper.getAppIdBlacklistFilters(null, "id"); // 过滤黑名单
		filters = ProductModelFilterUtils.appendAppIdQFilter(filters, "id"); // 过滤产品模型
		DynamicObjectCollection bizApps = QueryServiceHelper.query("bos_devportal_bizapp", "id",
				filters);
		List<String> appIds = new ArrayList<>(bizApps.size());
		for (int i = 0; i < bizApps.size(); i++) {
			DynamicObject bizApp = bizApps.get(i);
			appIds.add(bizApp.getString("id"));
		}
		return appIds;
	}

	public List<String> getAllBizAppIdsByCloudID(String cloudID) {
		QFilter[] filters = { new QFilter(BIZCLOUD, "=", cloudID) };
		filters = RunModeServiceHelper.getAppIdBlacklistFilters(filters, "id"); // 过滤黑名单
		filters = ProductModelFilterUtils.appendAppIdQFilter(filters, "id"); // 过滤产品模型
		DynamicObjectCollection bizApps = QueryServiceHelper.query("bos_devportal_bizapp", "id",
				filters);
		List<String> appIds = new ArrayList<>(bizApps.size());
		for (int i = 0; i < bizApps.size(); i++) {
			DynamicObject bizApp = bizApps.get(i);
			appIds.add(bizApp.getString("id"));
		}
		return appIds;
	}

	@Deprecated
	public DynamicObjectCollection getAllFormsByAppID(String appID) {
		// Finds forms related to the app's function packets, then queries bos_formmeta for those
		// ids with type "0" under product-model filters. Returns null when no relation row exists,
		// otherwise a possibly empty collection.
		AppMetadata metadata = AppMetaServiceHelper.loadAppMetadataById(appID, true);
		List<AppFunctionPacketElement> functionElements = metadata.getAppFunctionPackets();
		List<String> fpIdList = new ArrayList<>(functionElements.size());
		for (AppFunctionPacketElement fp : functionElements) {
			fpIdList.add(fp.getId());
		}

		QFilter[] filters = { new QFilter("bizunit", "in", fpIdList.toArray()) };
		DynamicObject[] unitrelforms = BusinessDataServiceHelper.load("bos_devportal_unitrelform",
				"form", filters);

		if (unitrelforms == null || unitrelforms.length == 0) {
			return null;
		}
		int count = unitrelforms.length;
		Object[] formIds = new Object[count];
		for (int i = 0; i < count; i++) {
			formIds[i] = unitrelforms[i].get("form");
		}
		QFilter[] formFilters = new QFilter[] { new QFilter("id", "in", formIds), new QFilter("type", "=", "0") };
		formFilters = ProductModelFilterUtils.appendFormIdFilters("id", formFilters, appID); // 过滤产品模型
		DynamicObjectCollection forms = QueryServiceHelper.query(BOS_FORMMETA,
				"id,number,name,basedatafield,parentid,masterid,bizappid,type,inheritpath,modeltype", formFilters);
		return forms;
	}

	/**
	 * Reads the app's svnmanage record: a customserver entry returns its svnurl as is, and a
	 * nextserver entry returns the configured SVN base URL followed by that path when both are
	 * non-blank. Every other case, including no record, returns null.
	 */
	public String getSVNPathByAppId(String appId) {
		QFilter[] filters = { new QFilter(BIZAPPID, "=", appId) };
		DynamicObject svnManage = BusinessDataServiceHelper.loadSingle("svnmanage", "id,svnserver,svnurl", filters);
		if (svnManage != null) {
			String svnServer = svnManage.getString("svnserver");
			// 自定义服务器直接取路径字段; nextserver 则为 SVN 地址加自身路径
			if ("customserver".equals(svnServer)) {
				return svnManage.getString("svnurl");
			} else if ("nextserver".equals(svnServer)) {
				String svnUrl = AppMetaServiceHelper.getSvnUrl();
				String path = svnManage.getString("svnurl");
				if (StringUtils.isNotBlank(svnUrl) && StringUtils.isNotBlank(path)) {
					return svnUrl + path;
				}
			}
		}
		return null;
	}

	public String getSVNPathByAppNumber(String appNumber) {
		QFilter[] filters = { new QFilter("number", "=", appNumber) };
		DynamicObject bizApp = BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp", "id", filters);
		// An unknown app number gives a null id, which is passed on to the id lookup.
		String bizAppId = bizApp == null ? null : bizApp.getString("id");
		return getSVNPathByAppId(bizAppId);
	}

	public String getAppNumberByAppId(String appId) {
		return AppReader.getAppNumberById(appId);
	}

	/**
	 * Returns null when the form has no relation row.
	 */
	public String getAppIdByFormId(String formId) {
		QFilter[] filters = new QFilter[] { new QFilter("form", "=", formId) };
		DynamicObject unitRelForm = QueryServiceHelper.queryOne("bos_devportal_unitrelform", "bizapp",
				filters);
		String bizAppId = unitRelForm == null ? null : unitRelForm.getString("bizapp");
		return bizAppId;
	}

	public String getAppIdByAppNumber(String appNumber) {
		String bizAppId = AppReader.getAppIdByNumber(appNumber);
		return bizAppId;
	}

	/**
	 * Resolves a form number to an app id: the form's own bizappid, else the bizapp of its
	 * relation row, else null. An extension app (type "2") then yields its masterid, any other
	 * type its own id, and a missing app record the id found so far; e.g. a form of extension E
	 * with master M yields M.
	 */
	public String getAppIdByFormNum(String formNum) {
		QFilter[] filters = { new QFilter("number", "=", formNum) };
		DynamicObject form = BusinessDataServiceHelper.loadSingleFromCache(BOS_FORMMETA,
				"id,bizappid", filters);
		if (form == null) {
			return null;
		}
		String formId = form.getString("id");
		String bizAppId = form.getString(BIZAPPID);
		if (StringUtils.isBlank(bizAppId)) {
			QFilter[] qFilter = { new QFilter("form", "=", formId) };
			DynamicObject bizApp = BusinessDataServiceHelper
					.loadSingleFromCache("bos_devportal_unitrelform", "bizapp", qFilter);
			bizAppId = bizApp == null ? null : bizApp.getString("bizapp");
			if (bizAppId == null) {
				return null;
			}
		}

		// 扩展应用返回其主应用ID
		QFilter[] qFilters = { new QFilter("id", "=", bizAppId) };
		DynamicObject devportalBizapp = BusinessDataServiceHelper
				.loadSingleFromCache("bos_devportal_bizapp", "id, type, masterid", qFilters);
		if (devportalBizapp == null) {
			return bizAppId;
		}
		String strID = devportalBizapp.getString("id");
		String strType = devportalBizapp.getString("type");
		String strMasterId = devportalBizapp.getString("masterid");

		// Extensions report their master's id, so forms of an extension resolve to the master app.
		if ("2".equals(strType)) {
			bizAppId = strMasterId;
		} else {
			bizAppId = strID;
		}
		return bizAppId;
	}

	/**
	 * Takes a form number: reads its form metadata, collects each custom control's schema info
	 * keyed by control key, and for each schema with an ide_controlschema record returns {ctlId,
	 * schemaid, isvId, schemaName, fileInfo}, fileInfo being that record's attachmentpanelap
	 * attachments. Non-form metadata or a null item list gives an empty list.
	 */
	public List<Map<String, Object>> getCustomerCtlResourcesBySchemaId(String formId) {
		AbstractMetadata abstractMetadata = MetadataDao.readMeta(MetadataDao.getIdByNumber(formId, MetaCategory.Form),
				MetaCategory.Form);
		if (abstractMetadata instanceof FormMetadata) {
			FormMetadata metadata = (FormMetadata) abstractMetadata;
			String KEY_BILL_ID = IDE_CONTROLSCHEMA;
			String KEY_SCHEMA_ID = SCHMAID;
			List<ControlAp<?>> items = metadata.getItems();
			if (items != null) {
				Map<String, CtlSchemaInfo> schemaIdMap = new HashMap<>();
				items.forEach(ctlap -> {
					// Custom controls are recognised by the type value of the created control;
					// createControl runs for every item.
					String type = (String) ctlap.createControl().get("type");
					if ("customcontrol".equals(type)) {
						CustomControlAp customControl = (CustomControlAp) ctlap;
						CtlSchemaInfo schemaInfo = customControl.getCtlSchemaInfo();
						if (schemaInfo != null) {
							schemaIdMap.put(ctlap.getKey(), schemaInfo);
						}
					}
				});

				List<Map<String, Object>> list = new ArrayList<>(schemaIdMap.size());
				// Controls whose schema has no ide_controlschema record are left out of the
				// result.
				schemaIdMap.forEach((ctlId, schemaInfo) -> {
					DynamicObject pkId = BusinessDataServiceHelper.loadSingle(KEY_BILL_ID, "id",
								new QFilter[] { new QFilter(KEY_SCHEMA_ID, "=", schemaInfo.getSchemaId()) });
					if (pkId != null) {
						List<Map<String, Object>> attInfoFromFileServer = ControlSchemaServiceHelper
								.getAttachments(KEY_BILL_ID, pkId.getString("id"), "attachmentpanelap");
						Map<String, Object> data = new HashMap<>(3);
						data.put("ctlId", ctlId);
						data.put(SCHMAID, schemaInfo.getSchemaId());
						data.put("isvId", schemaInfo.getIsvId());
						data.put("schemaName", schemaInfo.getSchemaName());
						data.put("fileInfo", attInfoFromFileServer);
						list.add(data);
					}
				});
				return list;
			}
		}
		return Collections.emptyList();
	}

	/**
	 * Returns false for a blank schemaId or fileName or a null stream. Otherwise finds the
	 * ide_controlschema record by schemaid, or creates one with schemaname equal to schemaId and
	 * version 1, and deploys the file under that record's id; the result is the deploy helper's.
	 * If the save returns no record, the method ends with true.
	 */
	public boolean deployCustomerCtlSchema(String schemaId, String fileName, InputStream in) {
		String KEY_BILL_ID = IDE_CONTROLSCHEMA;
		String KEY_SCHEMA_ID = SCHMAID;
		if (StringUtils.isBlank(schemaId) || StringUtils.isBlank(fileName) || in == null) {
			return false;
		}
		QFilter filter = new QFilter(KEY_SCHEMA_ID, "=", schemaId);// 根据自定义控件ID，查询控件元数据
		DynamicObject dy = BusinessDataServiceHelper.loadSingle(KEY_BILL_ID, "id,schemaid",
					new QFilter[] { filter });
		if (dy == null) {// 如果不存在控件元数据，则创建新的保存
			dy = BusinessDataServiceHelper.newDynamicObject(KEY_BILL_ID);
			dy.set(KEY_SCHEMA_ID, schemaId);
			dy.set("schemaname", schemaId);
			dy.set("version", 1);
			// The new record is saved through its own entity type, and the generated id is read
			// from the first saved record.
			DynamicObject[] results = (DynamicObject[]) BusinessDataServiceHelper.save(dy.getDataEntityType(), new DynamicObject[] { dy });
			if (results != null && results.length > 0) {
				DynamicObject result = results[0];
				String pkId = result.getString("id");
				// The app id passed on belongs to the app owning the ide_controlschema form, not
				// to a business app of the control.
				String appId = MetadataDao.getAppIdByFormId(MetadataDao.getIdByNumber(KEY_BILL_ID, MetaCategory.Form));
				return DeployCustomerCtlHelper.deploy(appId, pkId, fileName, in);
			}
		} else {// 已存在控件元数据，则部署到该记录
			String appId = MetadataDao.getAppIdByFormId(MetadataDao.getIdByNumber(KEY_BILL_ID, MetaCategory.Form));
			return DeployCustomerCtlHelper.deploy(appId, dy.getString("id"), fileName, in);
		}
		return true;
	}

	/**
	 * App-wide version: forms linked to appId through the bizapp field of
	 * bos_devportal_unitrelform, kept only if they have a bos_formmeta record, then the same
	 * custom-control scan per form; entries also carry moduleId.
	 */
	public List<Map<String, Object>> getCustomerCtlResourcesByAppId(String appId) {
		// 1、根据appid找到所有的表单id
		QFilter[] formFilters = new QFilter[] { new QFilter(BIZAPP, "=", appId) };
		DynamicObject[] unitreForms = BusinessDataServiceHelper.load("bos_devportal_unitrelform",
				"form", formFilters);
		List<String> lstFormIds = new ArrayList<>(unitreForms.length);
		for (DynamicObject obj : unitreForms) {
			String formId = obj.getString("form");
			lstFormIds.add(formId);
		}

		List<Map<String, Object>> lstRet = new ArrayList<>();
		// 2、根据表单id找到所有的自定义控件id
		String KEY_BILL_ID = IDE_CONTROLSCHEMA;
		String KEY_SCHEMA_ID = SCHMAID;
		// An app without linked forms passes an empty list to the in filter.
		QFilter[] filters = new QFilter[] { new QFilter("id", "in", lstFormIds) };
		DynamicObject[] enableResult = BusinessDataServiceHelper.load(BOS_FORMMETA, "id", filters);
		if (enableResult != null) {
			for (DynamicObject dynamicObject : enableResult) {
				String formid = dynamicObject.getString("id");
				AbstractMetadata abstractMetadata = MetadataDao.readMeta(formid, MetaCategory.Form);
				if (abstractMetadata instanceof FormMetadata) {
					FormMetadata metadata = (FormMetadata) abstractMetadata;
					List<ControlAp<?>> items = metadata.getItems();
					if (items != null) {
						Map<String, CtlSchemaInfo> schemaIdMap = new HashMap<>();
						items.forEach(ctlap -> {
							String type = (String) ctlap.createControl().get("type");
							if ("customcontrol".equals(type)) {
								CustomControlAp customControl = (CustomControlAp) ctlap;
								CtlSchemaInfo schemaInfo = customControl.getCtlSchemaInfo();
								if (schemaInfo != null) {
									schemaIdMap.put(ctlap.getKey(), schemaInfo);
								}
							}
						});

						List<Map<String, Object>> list = new ArrayList<>(schemaIdMap.size());
						schemaIdMap.forEach((ctlId, schemaInfo) -> {
							DynamicObject pkId = BusinessDataServiceHelper.loadSingle(KEY_BILL_ID, "id",
									new QFilter[] { new QFilter(KEY_SCHEMA_ID, "=", schemaInfo.getSchemaId()) });
							if (pkId != null) {
								List<Map<String, Object>> attInfoFromFileServer = ControlSchemaServiceHelper
										.getAttachments(KEY_BILL_ID, pkId.getString("id"), "attachmentpanelap");
								Map<String, Object> data = new HashMap<>(3);
								data.put("ctlId", ctlId);
								data.put("schemaid", schemaInfo.getSchemaId());
								data.put("isvId", schemaInfo.getIsvId());
								data.put("moduleId", schemaInfo.getModuleId());
								data.put("schemaName", schemaInfo.getSchemaName());
								data.put("fileInfo", attInfoFromFileServer);
								list.add(data);
							}
						});
						// Entries from all forms are concatenated in form order.
						lstRet.addAll(list);
					}
				}
			}
		}
		return lstRet;
	}

	/**
	 * Reads the flag string written by putIsyzjspecialversionCache; the region is "AppMetadata-"
	 * plus the account id and the key is "Runtime-AppMetadata-<account>-portalapp" followed by
	 * isyzjspecialversion, so each account keeps its own flag.
	 */
	public static String getIsyzjspecialversionCache() {
		DistributeSessionlessCache cache = getCache();
		String accountId = CacheKeyUtil.getAcctId();
		String key = "Runtime-AppMetadata-" + accountId + "-portalapp";
		return (String) cache.get("AppMetadata-" + accountId, key + ISYZJSPECIALVERSION);
	}

	/**
	 * Writes "true" or "false", or "null" for a null flag, under the same region and key.
	 */
	public static void putIsyzjspecialversionCache(Boolean paramFlag) {
		DistributeSessionlessCache cache = getCache();
		String accountId = CacheKeyUtil.getAcctId();
		String key = "Runtime-AppMetadata-" + accountId + "-portalapp";
		cache.put("AppMetadata-" + accountId, key + ISYZJSPECIALVERSION, String.valueOf(paramFlag));
	}

	/**
	 * False for a blank id, a null AppInfo, or a KDException with code bos.appMetaDataNotExist;
	 * any other KDException is rethrown.
	 */
	public boolean isAllUserApp(String appID) {
		try {
			if (StringUtils.isBlank(appID)) {
				return false;
			}
			AppInfo appInfo = AppMetadataCache.getAppInfo(appID);
			return appInfo == null ? false : appInfo.isAllUserApp();
		} catch (KDException e) {
			if ("bos.appMetaDataNotExist".equals(e.getErrorCode().getCode())) {
				return false;
			}
			throw e;
		}

	}

	/**
	 * 通过表单编码列表，获取每个单据对应的实体的number
	 *
	 * @param formNums 表单编码List
	 * @return 表单编码<-->实体编码
	 */
	private static Map<String, String> getEntityNumsByFormNums(List<String> formNums) {

		// Maps form number to entity number by self-joining t_meta_formdesign on FENTITYID.
		// Numbers are inlined as quoted literals, e.g. [f1, f2] gives "where t1.fnumber in
		// ('f1','f2')"; a null or empty list adds no WHERE and maps every form that has an entity
		// row.
		Map<String, String> results = new HashMap<>(16);
		StringBuilder sb = new StringBuilder()
				.append(" select t1.fnumber formnum, t2.fnumber entnum from t_meta_formdesign t1 ")
				.append(" inner join  t_meta_formdesign t2 on (t1.fentityid = t2.fid) ");
		if (!CollectionUtils.isEmpty(formNums)) {
			int size = formNums.size();
			sb.append(" where t1.fnumber in ("); // 表单编码
			for (int i = 0; i < size; i++) {
				sb.append('\'').append(formNums.get(i)).append('\'');
				if (i != size - 1) {
					sb.append(',');
				}
			}
			sb.append(')');
		}
		results = DB.query(DBRoute.meta, sb.toString(), null, new ResultSetHandler<Map<String, String>>() {
			@Override
			public Map<String, String> handle(ResultSet rs) throws Exception {
				Map<String, String> map = new HashMap<>(100);
				while (rs.next()) {
					map.put(rs.getString("formnum"), rs.getString("entnum"));
				}
				return map;
			}
		});
		return results;
	}

	/**
	 * 获取应用的master信息，若应用为扩展应用，则返回其主应用ID，否则返回null
	 * @param appID
	 * @return 主应用ID
	 */
	private String getMasterId(String appID) {
		// Returns FMasterId only when the app's FType is "2"; other types and unknown ids give
		// null. Columns are read by position, FType first.
		String sql = String.format("select FType, FMasterId from %s where FId = ? ", "T_META_BIZAPP");
		SqlParameter[] params = new SqlParameter[] { new SqlParameter(":FId", Types.VARCHAR, appID) };
		ResultSetHandler<String> action = new ResultSetHandler<String>() {

			@Override
			public String handle(ResultSet rs) throws Exception {
				if (rs.next()) {
					String devType = rs.getString(1);
					if (StringUtils.equals(devType, "2")) {
						return rs.getString(2);
					}
					return null;
				}
				return null;
			}
		};
		return DB.query(DBRoute.meta, sql, params, action);
	}

	/**
	 * Blank or defaultGroup keep the base table; any other group must be letters, digits and
	 * underscores, else IllegalArgumentException, and is appended, e.g. group g1 turns
	 * T_META_APPRUNTIME into T_META_APPRUNTIME_g1.
	 */
	private String getTableName(String appGroup, String tableName) {
		if (StringUtils.isBlank(appGroup) || "defaultGroup".equals(appGroup)) {
			return tableName;
		} else {
			if (!appGroup.matches(SEARCH_CONTEMT_REGEX)) {
				throw new IllegalArgumentException("Invalid app group: " + appGroup);
			}
			return String.format("%s_%s", tableName, appGroup);
		}
	}
}
