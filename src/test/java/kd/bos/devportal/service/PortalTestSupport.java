package kd.bos.devportal.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.devportal.example.SamplePortal;

/**
 * The sample portal that the start seeds, and settings set for one call only.
 */
abstract class PortalTestSupport {
	protected final BizAppServiceImpl service = new BizAppServiceImpl();

	interface Call {
		void run() throws Exception;
	}

	@BeforeAll
	static void seed() {
		SamplePortal.seed();
	}

	/** Runs the call with the System property set, then clears it. */
	static void with(String key, String value, Call call) throws Exception {
		// Clears rather than restores the key, so a value set before the call is lost; a failing
		// call still leaves the key unset.
		System.setProperty(key, value);
		try {
			call.run();
		} finally {
			System.clearProperty(key);
		}
	}

	static List<String> ids(Collection<?> rows) {
		List<String> ids = new ArrayList<>();
		for (Object row : rows) {
			// Strings are parsed as JSON first. Any other non-DynamicObject row must convert to a
			// JSONObject, or the cast throws.
			Object json = row instanceof String ? JSON.parseObject((String) row) : row;
			ids.add(json instanceof DynamicObject ? ((DynamicObject) json).getString("id")
					: ((JSONObject) JSON.toJSON(json)).getString("id"));
		}
		return ids;
	}
}
