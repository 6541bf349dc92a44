// Stand-in for the QQ open SDK's com.tencent.open.utils.Util: only isEmpty, which the screens use.
package com.tencent.open.utils;

public class Util {
	/** True for null or "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
