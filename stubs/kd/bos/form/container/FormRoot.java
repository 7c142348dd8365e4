// Stand-in for the platform's kd.bos.form.container.FormRoot: a form's root control, keyed by the form's number.
package kd.bos.form.container;

public class FormRoot {
	private final String key;

	public FormRoot(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
