// Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.WeiboMultiMessage: an image plus a
// web page in one share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public ImageObject imageObject;
	public WebpageObject mediaObject;
}
