// Stand-in for the platform's kd.bos.dataentity.entity.LocaleString: locale id -> text.
package kd.bos.dataentity.entity;

import java.util.HashMap;

import kd.bos.lang.Lang;

public class LocaleString extends HashMap<String, String> implements ILocaleString {
	private static final long serialVersionUID = 1L;

	public LocaleString() {
	}

	public LocaleString(String localeId, String value) {
		setItem(localeId, value);
	}

	public void setItem(String localeId, String value) {
		put(localeId, value);
	}

	@Override
	public String getLocaleValue() {
		String value = get(Lang.get().toString());
		return value != null ? value : get(Lang.zh_CN.toString());
	}

	@Override
	public String toString() {
		return getLocaleValue();
	}
}
