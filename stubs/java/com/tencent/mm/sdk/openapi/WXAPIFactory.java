// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. The WeChat app is a
// host that is not rebuilt here: the API it makes reports WeChat as installed and records the app
// id and the last request (SendMessageToWX.Req: message title/description/thumbnail, web page url,
// scene) in the static fields below. Nothing is sent anywhere.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.BaseReq;

public class WXAPIFactory {
	/** App id the last API was created with. */
	public static volatile String lastAppId;
	/** App id last passed to registerApp. */
	public static volatile String registeredAppId;
	/** Last request passed to sendReq. */
	public static volatile BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		lastAppId = appId;
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return true;
			}
		};
	}
}
