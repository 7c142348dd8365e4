// Stand-in for the platform's kd.bos.form.FormMetadataCache: a form's runtime view, from its metadata
// found by id or by number.
package kd.bos.form;

import kd.bos.form.container.FormRoot;
import kd.bos.metadata.AbstractMetadata;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;

public class FormMetadataCache {
	public static FormConfig getFormConfig(String formId) {
		return new FormConfig(form(formId).getName());
	}

	public static FormRoot getRootControl(String formId) {
		return new FormRoot(form(formId).getKey());
	}

	private static AbstractMetadata form(String formId) {
		AbstractMetadata meta = MetadataDao.readMeta(formId, MetaCategory.Form);
		return meta != null ? meta : MetadataDao.readMeta(MetadataDao.getIdByNumber(formId, MetaCategory.Form), MetaCategory.Form);
	}
}
