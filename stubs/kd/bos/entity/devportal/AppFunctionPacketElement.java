// Stand-in for the platform's kd.bos.entity.devportal.AppFunctionPacketElement: one function packet of an app.
package kd.bos.entity.devportal;

import java.io.Serializable;
import kd.bos.dataentity.entity.LocaleString;

public class AppFunctionPacketElement implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String number;
	private LocaleString name;
	private String parentId;
	private Short seq;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public LocaleString getName() {
		return name;
	}

	public void setName(LocaleString name) {
		this.name = name;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Short getSeq() {
		return seq;
	}

	public void setSeq(Short seq) {
		this.seq = seq;
	}
}
