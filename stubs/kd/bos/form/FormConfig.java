// Stand-in for the platform's kd.bos.form.FormConfig: a form's runtime configuration.
package kd.bos.form;

import kd.bos.dataentity.entity.LocaleString;

public class FormConfig {
	private final LocaleString caption;

	public FormConfig(LocaleString caption) {
		this.caption = caption;
	}

	public LocaleString getCaption() {
		return caption;
	}
}
