/*
 * Seeds a small developer portal of two clouds, four apps, their menus, function packets, forms, a
 * control schema and runtime rows, then calls one public BizAppServiceImpl method chosen on the
 * command line. main sets the request language, runs seed, and hands the remaining arguments to
 * call. call picks the overload whose list-like parameters best match the arguments that contain
 * commas, and convert turns each string into its parameter type. seed writes each app both through
 * the service helpers and through SQL on the meta route, so design-time records and runtime tables
 * describe the same apps. It stops early once the first cloud exists, so later calls in one
 * process add nothing.
 */
package kd.bos.devportal.example;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.devportal.service.BizAppServiceImpl;
import kd.bos.entity.CtlSchemaInfo;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.entity.devportal.AppMenuElement;
import kd.bos.ext.metadata.form.control.CustomControlAp;
import kd.bos.lang.Lang;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.devportal.AppElement;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

/**
 * 示例宿主：代替平台的服务容器，向平台替身中填入一个小的示例门户，创建 BizAppServiceImpl 并按名称调用其方法。
 * <p>
 * 用法：SamplePortal 方法名 参数...（true/false、数字、数组与列表用逗号分隔、InputStream 为文件路径、- 为 null、
 * QFilter[] 为 prop=value;prop=value），结果以 JSON 打印。语言取自 -Dlang（默认 zh_CN）。
 */
public class SamplePortal {
	/** 系统服务云：其应用与菜单不出现在普通搜索中 */
	public static final String BOS_CLOUD = "0B+E5YAC2OJF";

	/**
	 * Exit code 2 means bad usage or bad arguments. Exit code 1 means the invoked service method
	 * itself threw.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("Usage: SamplePortal <method> [args...]");
			System.exit(2);
		}
		// The language is set on the request context before seeding and before the call, so every
		// lookup in this process reads the same language. Without the property it is zh_CN.
		RequestContext.get().setLang(Lang.valueOf(System.getProperty("lang", "zh_CN")));
		seed();
		try {
			// Everything after the method name becomes that method's arguments. A lone method name
			// yields an empty array, so only zero-parameter overloads can match.
			Object result = call(args[0], Arrays.copyOfRange(args, 1, args.length));
			// A String result prints as it is, without JSON quotes. Any other result goes through
			// fastjson, so a null result prints as the word null.
			System.out.println(result instanceof String ? result : JSON.toJSONString(result));
		} catch (InvocationTargetException e) {
			// The wrapper only says that the target threw, so the cause is printed instead.
			System.err.println(e.getCause());
			System.exit(1);
		} catch (IllegalArgumentException e) {
			System.err.println(e.getMessage());
			System.exit(2);
		}
	}

	/**
	 * 按名称调用 BizAppServiceImpl 的公共方法，参数按方法的参数类型转换
	 */
	public static Object call(String name, String... args) throws Exception {
		// Starting below zero lets the first same-name, same-arity candidate win even when none of
		// its arguments fit.
		Method best = null;
		int bestScore = -1;
		for (Method method : BizAppServiceImpl.class.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				int score = 0;
				for (int i = 0; i < args.length; i++) {
					Class<?> type = method.getParameterTypes()[i];
					// A parameter counts as taking many values when it is an array or a List. An
					// argument scores one point when its having a comma agrees with that. For
					// example, "CLOUD01,X" scores 1 for a List overload of getAllBizAppsByCloudID
					// and 0 for its String overload, while "CLOUD01" scores the other way round.
					boolean many = type.isArray() || List.class.isAssignableFrom(type);
					score += many == args[i].contains(",") ? 1 : 0;
				}
				// The comparison is strict, so a tie keeps the method met first. getMethods
				// returns methods in no particular order, so tied overloads are not chosen
				// predictably.
				if (score > bestScore) {
					best = method;
					bestScore = score;
				}
			}
		}
		if (best == null) {
			throw new IllegalArgumentException("Unknown method: " + name + " with " + args.length + " argument(s)");
		}
		Object[] values = new Object[args.length];
		for (int i = 0; i < args.length; i++) {
			values[i] = convert(args[i], best.getParameterTypes()[i]);
		}
		// A static method is invoked with no receiver. Otherwise each call gets a new service
		// instance, so no instance state carries over between calls.
		Object target = Modifier.isStatic(best.getModifiers()) ? null : new BizAppServiceImpl();
		return best.invoke(target, values);
	}

	private static Object convert(String arg, Class<?> type) throws Exception {
		// "-" is checked before the type, so it means null for every parameter type, String
		// included. The literal text "-" can therefore never be passed.
		if ("-".equals(arg)) {
			return null;
		} else if (type == boolean.class || type == Boolean.class) {
			// parseBoolean gives true only for "true" in any letter case. Every other text, typos
			// included, becomes false.
			return Boolean.parseBoolean(arg);
		} else if (type == int.class || type == Integer.class) {
			return Integer.parseInt(arg);
		} else if (type == String[].class) {
			// The empty string is special-cased because "".split(",") returns one empty element
			// rather than none. The List branch below has no such case, so "" gives a one-element
			// list.
			return arg.isEmpty() ? new String[0] : arg.split(",");
		} else if (List.class.isAssignableFrom(type)) {
			// The list is copied into an ArrayList so the callee gets a growable list. Its
			// elements are always Strings, whatever element type the parameter declares.
			return new ArrayList<>(Arrays.asList(arg.split(",")));
		} else if (InputStream.class.isAssignableFrom(type)) {
			return new FileInputStream(arg);
		} else if (type == QFilter[].class) {
			List<QFilter> filters = new ArrayList<>();
			for (String condition : arg.split(";")) {
				String[] pair = condition.split("=", 2);
				filters.add(new QFilter(pair[0].trim(), "=", pair[1].trim()));
			}
			return filters.toArray(new QFilter[0]);
		}
		// String parameters take the text as it is. For any unlisted type the text also passes
		// through, and Method.invoke then rejects it with IllegalArgumentException.
		return arg;
	}

	/**
	 * 填入示例门户；已填入时不再重复
	 */
	public static synchronized void seed() {
		// The first cloud serves as the marker that seeding already ran.
		if (BusinessDataServiceHelper.loadSingle("CLOUD01", "bos_devportal_bizcloud") != null) {
			return;
		}
		// This industry record is attached to the first cloud and later to the purchase app's row.
		// That makes APP01 the only app that the IND01 filters in the tests can find.
		DynamicObject retail = BusinessDataServiceHelper.newDynamicObject("bd_industry");
		retail.set("id", "IND01");
		retail.set("simplename", text("零售", "Retail"));
		// The sequences 1 and 2 fix the cloud order that the tests expect in trees and lists. The
		// system cloud has no industry.
		cloud("CLOUD01", "scm", "供应链云", "Supply Chain Cloud", 1, retail);
		cloud(BOS_CLOUD, "bos", "系统服务云", "System Service Cloud", 2, null);

		AppMetadata sm = app("APP01", "sm", "CLOUD01", "采购管理", "Purchase", 1, "2", "kingdee");
		// sm is the only app switched to all-user. Every other app keeps the "0" set in app.
		sm.getAppElement().setAllUserApp("1");
		// The main form number becomes the app's home form in runtimeApp. Apps without one get a
		// single space there.
		sm.getAppElement().setMainFormID("FORM01");
		sm.getAppElement().setMainFormNumber("sm_order");
		// M01 is a top-level menu that opens no form. M02 hangs under it and opens FORM01.
		sm.getAppMenus().add(menu("M01", "采购", "Purchasing", null, 1, null, null));
		sm.getAppMenus().add(menu("M02", "采购订单", "Purchase Orders", "M01", 2, "FORM01", "sm_order"));
		sm.getAppFunctionPackets().add(packet("FP01", "订单", "Orders", 1));
		sm.getAppFunctionPackets().add(packet("FP02", "供应商", "Suppliers", 2));
		save(sm);
		// The app row written by the helper is reloaded and given the industry, then saved again.
		DynamicObject smRow = BusinessDataServiceHelper.loadSingle("APP01", "bos_devportal_bizapp");
		smRow.set("industry", retail);
		BusinessDataServiceHelper.save(smRow.getDataEntityType(), new DynamicObject[] { smRow });

		AppMetadata devp = app("APP02", "devp", BOS_CLOUD, "开发平台", "Dev Platform", 1, "2", "kingdee");
		devp.getAppMenus().add(menu("M03", "控件方案", "Control Schemas", null, 1, "FORM03", "ide_controlschema"));
		devp.getAppFunctionPackets().add(packet("FP03", "控件", "Controls", 1));
		save(devp);
		// APP03 is the only app seeded with deploy status "1", and it gets no menus or packets.
		// The tests expect it to drop out of lists limited to deployed apps.
		save(app("APP03", "ai", BOS_CLOUD, "智能服务", "AI Services", 2, "1", "kingdee"));

		// The extension app has dev type "2", the isv abc, and APP01 as its master, parent and
		// inherit path. It sits in CLOUD01 at sequence 3, after APP01.
		AppMetadata ext = app("APP04", "sm_ext", "CLOUD01", "采购管理扩展", "Purchase Extension", 3, "2", "abc");
		ext.setDevType("2");
		ext.setMasterId("APP01");
		ext.setParentId("APP01");
		ext.setInheritPath("APP01");
		ext.getAppFunctionPackets().add(packet("FP04", "报表", "Reports", 1));
		save(ext);

		// The order form carries one custom control, chart1, bound to schema SCH01 in module
		// charts. The control-resource lookups in the tests find it through sm_order and APP01.
		CustomControlAp chart = new CustomControlAp();
		chart.setKey("chart1");
		CtlSchemaInfo schema = new CtlSchemaInfo();
		schema.setSchemaId("SCH01");
		schema.setIsvId("kingdee");
		schema.setSchemaName("chart");
		schema.setModuleId("charts");
		chart.setCtlSchemaInfo(schema);
		// FORM01 points at entity ENT01 instead of its own id, unlike the other forms. The ENT01
		// design row inserted below gives its runtime menu the entity number sm_order_entity.
		FormMetadata order = form("FORM01", "sm_order", "采购订单", "APP01", "FP01", "ENT01", null);
		order.getItems().add(chart);
		// form already saved FORM01 before the chart existed, so it is saved again to include the
		// control.
		MetadataDao.save(order);
		form("FORM02", "sm_supplier", "供应商", "APP01", "FP02", "FORM02", null);
		form("FORM03", "ide_controlschema", "控件方案", "APP02", "FP03", "FORM03", null);
		// FORM04 belongs to the extension app and carries the isv abc with a matching abc_ prefix.
		// The tests treat it as a customer-made form.
		form("FORM04", "abc_sm_report", "采购报表", "APP04", "FP04", "FORM04", "abc");
		DB.execute(DBRoute.meta, "INSERT INTO T_META_FORMDESIGN VALUES ('ENT01','sm_order_entity','APP01','ENT01')");
		// Only SCH01 gets a schema record at version 1. The SCH02 that a test deploys has none
		// beforehand.
		DynamicObject schemaRow = BusinessDataServiceHelper.newDynamicObject("ide_controlschema");
		schemaRow.set("schemaid", "SCH01");
		schemaRow.set("schemaname", "chart");
		schemaRow.set("version", 1);
		BusinessDataServiceHelper.save(schemaRow.getDataEntityType(), new DynamicObject[] { schemaRow });

		// APP01 stores a relative path, which the tests expect to resolve only when an svn.url
		// base is configured. APP02 stores a full URL, and APP03 and APP04 get no row.
		svn("APP01", "nextserver", "/scm/sm");
		svn("APP02", "customserver", "svn://localhost/bos/devp");

		// Only sm and devp get default-group runtime rows. ai and sm_ext exist only at design
		// time, which is why runtime-build lists omit them.
		runtimeApp("", sm, "scm");
		runtimeApp("", devp, "bos");
		// 应用分组 gray：自有运行时表，含 devp 的灰度版本（devp 已保存，新名称只写入灰度行）
		DB.execute(DBRoute.meta, "CREATE TABLE T_META_APPRUNTIME_gray AS SELECT * FROM T_META_APPRUNTIME WITH NO DATA");
		DB.execute(DBRoute.meta,
				"CREATE TABLE T_META_APPRUNTIME_L_gray AS SELECT * FROM T_META_APPRUNTIME_L WITH NO DATA");
		// The description is renamed as well, because runtimeApp writes both name and description
		// into the language rows.
		devp.getAppElement().setName(text("开发平台（灰度）", "Dev Platform (gray)"));
		devp.getAppElement().setDescription(text("开发平台（灰度）应用", "Dev Platform (gray) app"));
		runtimeApp("_gray", devp, "bos");
		// A menu without a form stores a single space as its form number, the same placeholder
		// used for null home forms and master ids.
		runtimeMenu("M01", "sm", " ", "采购", "Purchasing");
		runtimeMenu("M02", "sm", "sm_order", "采购订单", "Purchase Orders");
		runtimeMenu("M03", "devp", "ide_controlschema", "控件方案", "Control Schemas");
		// Each app or menu id gets a full Latin spelling and a short form. The tests search with
		// cg and CGDD and expect matches only in Chinese.
		DB.execute(DBRoute.meta, "INSERT INTO T_META_DATASPELLDICT VALUES ('APP01','app','caigouguanli','cggl'),"
				+ "('M02','menu','caigoudingdan','cgdd'),('APP02','app','kaifapingtai','kfpt'),"
				+ "('M03','menu','kongjianfangan','kjfa')");
	}

	private static LocaleString text(String zh, String en) {
		// The Chinese text is the constructor's item, and the English text is added as a second
		// item.
		LocaleString text = new LocaleString(Lang.zh_CN.toString(), zh);
		text.setItem(Lang.en_US.toString(), en);
		return text;
	}

	private static void cloud(String id, String number, String zh, String en, int seq, DynamicObject industry) {
		DynamicObject cloud = BusinessDataServiceHelper.newDynamicObject("bos_devportal_bizcloud");
		cloud.set("id", id);
		cloud.set("number", number);
		cloud.set("name", text(zh, en));
		// The description is the name with a suffix, for example "Supply Chain Cloud apps".
		cloud.set("description", text(zh + "应用", en + " apps"));
		cloud.set("sequence", seq);
		cloud.set("image", "");
		cloud.set("backimage", "");
		cloud.set("industry", industry);
		BusinessDataServiceHelper.save(cloud.getDataEntityType(), new DynamicObject[] { cloud });
		// The cloud is also written to the plain meta tables, one main row plus one language row
		// for each of zh_CN and en_US.
		DB.execute(DBRoute.meta, "INSERT INTO T_META_BIZCLOUD VALUES (?, ?)", id, number);
		DB.execute(DBRoute.meta, "INSERT INTO T_META_BIZCLOUD_L VALUES (?, 'zh_CN', ?), (?, 'en_US', ?)", id, zh, id, en);
	}

	private static AppMetadata app(String id, String number, String cloudId, String zh, String en, int seq,
			String deployStatus, String isv) {
		AppMetadata meta = new AppMetadata();
		meta.setId(id);
		meta.setNumber(number);
		meta.setBizCloudID(cloudId);
		// Every app starts as dev type "1" and not all-user. Callers override these after
		// creation, as the extension and sm do.
		meta.setDevType("1");
		meta.setIsv(isv);
		meta.setModelType("BizAppModel");
		AppElement element = meta.getAppElement();
		element.setName(text(zh, en));
		element.setDescription(text(zh + "应用", en + " app"));
		element.setSeq((short) seq);
		element.setVisible("1");
		element.setDeployStatus(deployStatus);
		element.setAllUserApp("0");
		// The image path comes from the number, so sm gets icons/sm.png.
		element.setImage("icons/" + number + ".png");
		element.setOpenType("tab");
		return meta;
	}

	/** 保存应用元数据，并写入其 T_META_BIZAPP 行 */
	private static void save(AppMetadata meta) {
		AppMetaServiceHelper.save(meta);
		// The row is written after the helper save. A missing master id is stored as a single
		// space, so only APP04 records a real master, APP01.
		DB.execute(DBRoute.meta, "INSERT INTO T_META_BIZAPP VALUES (?, ?, ?, ?, ?)", meta.getId(), meta.getNumber(),
				meta.getBizCloudID(), meta.getDevType(), meta.getMasterId() == null ? " " : meta.getMasterId());
	}

	private static AppMenuElement menu(String id, String zh, String en, String parentId, int seq, String formId,
			String formNumber) {
		AppMenuElement menu = new AppMenuElement();
		menu.setId(id);
		// The menu number is the lowercased id, so M02 becomes m02.
		menu.setNumber(id.toLowerCase());
		menu.setName(text(zh, en));
		menu.setParentId(parentId);
		menu.setSeq((short) seq);
		menu.setVisible("1");
		menu.setFormId(formId);
		menu.setFormNumber(formNumber);
		// A menu that opens a form takes its Chinese name as the form name. A folder menu such as
		// M01 gets null.
		menu.setFormName(formId == null ? null : zh);
		return menu;
	}

	private static AppFunctionPacketElement packet(String id, String zh, String en, int seq) {
		AppFunctionPacketElement packet = new AppFunctionPacketElement();
		packet.setId(id);
		// Like menus, a packet's number is its lowercased id.
		packet.setNumber(id.toLowerCase());
		packet.setName(text(zh, en));
		packet.setSeq((short) seq);
		return packet;
	}

	private static FormMetadata form(String id, String number, String zh, String appId, String packetId,
			String entityId, String isv) {
		FormMetadata form = new FormMetadata();
		form.setId(id);
		form.setKey(number);
		// Forms get only a Chinese name, unlike apps and menus.
		form.setName(new LocaleString(Lang.zh_CN.toString(), zh));
		form.setBizappId(appId);
		form.setIsv(isv);
		// Each form is recorded four times: as metadata, as a bos_formmeta row, as a relation to
		// its app and packet, and as a T_META_FORMDESIGN row that links it to its entity id. All
		// of them are bill forms of type "0".
		MetadataDao.save(form);
		DynamicObject row = BusinessDataServiceHelper.newDynamicObject("bos_formmeta");
		row.set("id", id);
		row.set("number", number);
		row.set("name", form.getName());
		row.set("bizappid", appId);
		row.set("type", "0");
		row.set("modeltype", "BillFormModel");
		BusinessDataServiceHelper.save(row.getDataEntityType(), new DynamicObject[] { row });
		DynamicObject rel = BusinessDataServiceHelper.newDynamicObject("bos_devportal_unitrelform");
		rel.set("bizapp", appId);
		rel.set("bizunit", packetId);
		rel.set("form", id);
		BusinessDataServiceHelper.save(rel.getDataEntityType(), new DynamicObject[] { rel });
		DB.execute(DBRoute.meta, "INSERT INTO T_META_FORMDESIGN VALUES (?, ?, ?, ?)", id, number, appId, entityId);
		// The form is returned so a caller can add controls and save it again, as seed does for
		// FORM01.
		return form;
	}

	private static void svn(String appId, String server, String url) {
		DynamicObject svn = BusinessDataServiceHelper.newDynamicObject("svnmanage");
		svn.set("bizappid", appId);
		svn.set("svnserver", server);
		svn.set("svnurl", url);
		BusinessDataServiceHelper.save(svn.getDataEntityType(), new DynamicObject[] { svn });
	}

	/** 写入应用的运行时行（group 为应用分组表名的后缀，默认分组为空串），取自应用元数据 */
	private static void runtimeApp(String group, AppMetadata meta, String cloudNumber) {
		AppElement element = meta.getAppElement();
		String homeNumber = element.getMainFormNumber();
		// Every runtime row gets the user type 'all'. A null home form is stored as a single
		// space.
		DB.execute(DBRoute.meta, "INSERT INTO T_META_APPRUNTIME" + group + " (FID, FAPPID, FCLOUDID, FCLOUDNUM, FSEQ, "
				+ "FIMAGE, FHOMENUM, FOPENTYPE, FALLUSERAPP, FUSERTYPE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, 'all')",
				meta.getId(), meta.getNumber(), meta.getBizCloudID(), cloudNumber, element.getSeq(), element.getImage(),
				homeNumber == null ? " " : homeNumber, element.getOpenType(), element.getAllUserApp());
		LocaleString name = element.getName();
		LocaleString description = element.getDescription();
		// Language rows are keyed by app number, not by id as the main row is. There is one row
		// each for zh_CN and en_US, taken from the name and description items.
		DB.execute(DBRoute.meta, "INSERT INTO T_META_APPRUNTIME_L" + group
				+ " VALUES (?, 'zh_CN', ?, ?), (?, 'en_US', ?, ?)", meta.getNumber(), name.get("zh_CN"),
				description.get("zh_CN"), meta.getNumber(), name.get("en_US"), description.get("en_US"));
	}

	private static void runtimeMenu(String id, String appNumber, String formNumber, String zh, String en) {
		// Runtime menus are keyed by menu id and tied to the app by number. The fourth column is
		// always the empty string.
		DB.execute(DBRoute.meta, "INSERT INTO T_META_MENURUNTIME VALUES (?, ?, ?, '')", id, appNumber, formNumber);
		DB.execute(DBRoute.meta, "INSERT INTO T_META_MENURUNTIME_L VALUES (?, 'zh_CN', ?), (?, 'en_US', ?)", id, zh,
				id, en);
	}
}
