// Stand-in for the platform's kd.bos.dataentity.entity.ILocaleString: a text in several languages.
package kd.bos.dataentity.entity;

public interface ILocaleString {
	String getLocaleValue();
}
