// Stand-in for the Weibo share SDK's com.sina.weibo.sdk.exception.WeiboShareException: thrown by
// IWeiboShareAPI.checkEnvironment when the Weibo client cannot share (the stand-in never throws it).
package com.sina.weibo.sdk.exception;

public class WeiboShareException extends RuntimeException {
	public WeiboShareException(String message) {
		super(message);
	}
}
