// Stand-in for the platform's kd.bos.metadata.form.ControlAp: a control's design-time metadata. Its
// control's type is the class name less "Ap", in lower case (CustomControlAp: customcontrol).
package kd.bos.metadata.form;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ControlAp<T> {
	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Map<String, Object> createControl() {
		Map<String, Object> control = new HashMap<>();
		control.put("key", key);
		control.put("type", getClass().getSimpleName().replaceAll("Ap$", "").toLowerCase(Locale.ENGLISH));
		return control;
	}
}
