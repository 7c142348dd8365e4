// Stand-in for the platform's kd.bos.servicehelper.QueryServiceHelper: queries over the ORM's rows.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
	public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
		DynamicObjectCollection rows = new DynamicObjectCollection();
		rows.addAll(BusinessDataServiceHelper.select(entity, fields, filters, null));
		return rows;
	}

	public static DynamicObject queryOne(String entity, String fields, QFilter[] filters) {
		return BusinessDataServiceHelper.first(BusinessDataServiceHelper.select(entity, fields, filters, null));
	}

	public static boolean exists(String entity, QFilter[] filters) {
		return !BusinessDataServiceHelper.select(entity, "id", filters, null).isEmpty();
	}
}
