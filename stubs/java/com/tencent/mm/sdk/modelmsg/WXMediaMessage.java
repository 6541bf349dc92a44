// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.WXMediaMessage: the shared message
// (title, description, thumbnail, media object). setThumbImage keeps the Bitmap it is given.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {
	public String title;
	public String description;
	public Bitmap thumbImage;
	public IMediaObject mediaObject;

	public final void setThumbImage(Bitmap bitmap) {
		thumbImage = bitmap;
	}

	public interface IMediaObject {
	}
}
