// Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.ImageObject: a local image path.
package com.sina.weibo.sdk.api;

public class ImageObject {
	public String imagePath;
}
