// Stand-in for the platform's kd.bos.dataentity.utils.ArrayUtils.
package kd.bos.dataentity.utils;

import java.lang.reflect.Array;
import java.util.Arrays;

public class ArrayUtils {
	@SuppressWarnings("unchecked")
	public static <T> T[] add(T[] array, T element) {
		if (array == null) {
			T[] result = (T[]) Array.newInstance(element.getClass(), 1);
			result[0] = element;
			return result;
		}
		T[] result = Arrays.copyOf(array, array.length + 1);
		result[array.length] = element;
		return result;
	}
}
