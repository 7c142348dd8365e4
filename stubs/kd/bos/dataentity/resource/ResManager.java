// Stand-in for the platform's kd.bos.dataentity.resource.ResManager: texts are not translated here.
package kd.bos.dataentity.resource;

public class ResManager {
	public static String loadKDString(String text, String resId, String project, Object... args) {
		return args.length == 0 ? text : String.format(text, args);
	}
}
