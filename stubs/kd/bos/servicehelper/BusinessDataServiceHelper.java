// Stand-in for the platform's kd.bos.servicehelper.BusinessDataServiceHelper: the ORM over in-memory
// entities (entity name -> rows by id). Rows go in and come out as copies.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
	private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();
	private static final Map<String, Map<String, DynamicObject>> ROWS = new ConcurrentHashMap<>();

	public static DynamicObject newDynamicObject(String entity) {
		return new DynamicObject(TYPES.computeIfAbsent(entity, DynamicObjectType::new));
	}

	public static Object[] save(DynamicObjectType type, DynamicObject[] objs) {
		Map<String, DynamicObject> rows = ROWS.computeIfAbsent(type.getName(), k -> new LinkedHashMap<>());
		for (DynamicObject obj : objs) {
			if (StringUtils.isBlank(obj.get("id"))) {
				obj.set("id", DBServiceHelper.genStringId());
			}
			rows.put(obj.getString("id"), copy(obj, null));
		}
		return objs;
	}

	public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
		return load(entity, fields, filters, null);
	}

	public static DynamicObject[] load(String entity, String fields, QFilter[] filters, String orderBy) {
		return select(entity, fields, filters, orderBy).toArray(new DynamicObject[0]);
	}

	public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters) {
		return loadFromCache(entity, fields, filters, null);
	}

	public static Map<Object, DynamicObject> loadFromCache(String entity, String fields, QFilter[] filters,
			String orderBy) {
		Map<Object, DynamicObject> result = new LinkedHashMap<>();
		for (DynamicObject row : select(entity, fields, filters, orderBy)) {
			result.put(row.get("id"), row);
		}
		return result;
	}

	public static DynamicObject loadSingle(Object pk, String entity) {
		return first(select(entity, null, new QFilter[] { new QFilter("id", "=", pk) }, null));
	}

	public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
		return first(select(entity, fields, filters, null));
	}

	public static DynamicObject loadSingleFromCache(Object pk, String entity, String fields) {
		return first(select(entity, fields, new QFilter[] { new QFilter("id", "=", pk) }, null));
	}

	public static DynamicObject loadSingleFromCache(String entity, String fields, QFilter[] filters) {
		return first(select(entity, fields, filters, null));
	}

	static DynamicObject first(List<DynamicObject> rows) {
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The rows of an entity that match all filters, as copies holding id and the fields (all when null). */
	static List<DynamicObject> select(String entity, String fields, QFilter[] filters, String orderBy) {
		List<String> names = fields == null ? null : new ArrayList<>();
		if (names != null) {
			names.add("id");
			for (String field : fields.split(",")) {
				names.add(field.trim());
			}
		}
		List<DynamicObject> result = new ArrayList<>();
		for (DynamicObject row : ROWS.getOrDefault(entity, new LinkedHashMap<>()).values()) {
			if (matches(row, filters)) {
				result.add(copy(row, names));
			}
		}
		if (StringUtils.isNotBlank(orderBy)) {
			// Only the first word of orderBy is used, so "sequence desc" sorts ascending and any
			// further fields are ignored. The platform ORM, unlike this stub, honours direction
			// and several fields.
			String property = orderBy.trim().split("\\s+")[0];
			result.sort((a, b) -> compare(a.get(property), b.get(property)));
		}
		return result;
	}

	private static int compare(Object a, Object b) {
		if (a == null || b == null) {
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		return a.toString().compareTo(b.toString());
	}

	private static boolean matches(DynamicObject row, QFilter[] filters) {
		if (filters == null) {
			return true;
		}
		for (QFilter filter : filters) {
			if (filter == null) {
				continue;
			}
			String actual = text(row.get(filter.getProperty()));
			String cp = filter.getCP().trim().toLowerCase();
			Object value = filter.getValue();
			boolean found;
			// Every operator except the in forms and the negations is tested as text equality
			// here. So ">" or "like" match only equal values, unlike the platform's QFilter, which
			// applies them as comparisons and patterns.
			if (cp.endsWith("in")) {
				Collection<?> values = value instanceof Collection ? (Collection<?>) value
						: Arrays.asList(value instanceof Object[] ? (Object[]) value : new Object[] { value });
				found = values.stream().anyMatch(v -> Objects.equals(actual, text(v)));
			} else {
				found = Objects.equals(actual, text(value));
			}
			if (found == (cp.startsWith("not") || cp.equals("!=") || cp.equals("<>"))) {
				return false;
			}
		}
		return true;
	}

	/** A value as the ORM compares it: a reference by its id, anything else as a string. */
	private static String text(Object value) {
		if (value instanceof DynamicObject) {
			value = ((DynamicObject) value).get("id");
		}
		return value == null ? null : value.toString();
	}

	private static DynamicObject copy(DynamicObject row, List<String> names) {
		DynamicObject copy = new DynamicObject(row.getDataEntityType());
		for (String name : names == null ? row.getDataEntityType().getProperties() : names) {
			copy.set(name, row.get(name));
		}
		return copy;
	}
}
