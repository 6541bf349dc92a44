// Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.WebpageObject: a web page link with a
// title, description and thumbnail. setThumbImage keeps the Bitmap it is given.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public Bitmap thumbImage;

	public void setThumbImage(Bitmap bitmap) {
		thumbImage = bitmap;
	}
}
