// Stand-in for the platform's kd.bos.metadata.devportal.AppReader: reads stored app metadata.
package kd.bos.metadata.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;

public class AppReader {
	public static AppMetadata loadMeta(String id, boolean withInherit) {
		return AppMetaServiceHelper.loadAppMetadataById(id, withInherit);
	}

	public static String getAppNumberById(String id) {
		AppMetadata meta = AppMetaServiceHelper.loadAppMetadataById(id);
		return meta == null ? null : meta.getNumber();
	}

	public static String getAppIdByNumber(String number) {
		DynamicObject app = BusinessDataServiceHelper.loadSingle("bos_devportal_bizapp", "id",
				new QFilter[] { new QFilter("number", "=", number) });
		return app == null ? null : app.getString("id");
	}
}
