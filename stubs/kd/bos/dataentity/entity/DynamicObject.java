// Stand-in for the platform's kd.bos.dataentity.entity.DynamicObject: the property bag of one entity row.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONAware;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject implements JSONAware {
	private final DynamicObjectType type;
	private final Map<String, Object> values = new LinkedHashMap<>();

	public DynamicObject(DynamicObjectType type) {
		this.type = type;
	}

	public DynamicObjectType getDataEntityType() {
		return type;
	}

	public Object get(String property) {
		return values.get(property);
	}

	public void set(String property, Object value) {
		// Any name is added to the type here, unlike the platform, where setting a property the
		// entity type lacks throws.
		type.getProperties().add(property);
		values.put(property, value);
	}

	public String getString(String property) {
		Object value = values.get(property);
		return value == null ? null : value.toString();
	}

	public int getInt(String property) {
		Object value = values.get(property);
		return value == null ? 0 : value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString());
	}

	public ILocaleString getLocaleString(String property) {
		return (ILocaleString) values.get(property);
	}

	public DynamicObject getDynamicObject(String property) {
		return (DynamicObject) values.get(property);
	}

	@Override
	public String toJSONString() {
		return JSON.toJSONString(values);
	}

	@Override
	public String toString() {
		return toJSONString();
	}
}
