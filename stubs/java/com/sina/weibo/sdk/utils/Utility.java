// Stand-in for the Weibo share SDK's com.sina.weibo.sdk.utils.Utility: only generateGUID, a fresh
// random id for each shared object.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}
}
