// Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.share.WeiboShareSDK. The Weibo app is a
// host that is not rebuilt here: the API it makes reports Weibo as installed and supporting the
// share API, and records the app key and the last request (title, description, url, image path,
// thumbnail inside multiMessage) in the static fields below. Nothing is sent anywhere.
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {
	/** App key the last API was created with. */
	public static volatile String lastAppKey;
	/** Whether registerApp was called on an API. */
	public static volatile boolean registered;
	/** Last request passed to sendRequest. */
	public static volatile SendMultiMessageToWeiboRequest lastRequest;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		lastAppKey = appKey;
		return new IWeiboShareAPI() {
			@Override
			public boolean isWeiboAppInstalled() {
				return true;
			}

			@Override
			public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
			}

			@Override
			public boolean checkEnvironment(boolean showDownloadDialog) {
				return true;
			}

			@Override
			public boolean registerApp() {
				registered = true;
				return true;
			}

			@Override
			public boolean isWeiboAppSupportAPI() {
				return true;
			}

			@Override
			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				lastRequest = request;
				return true;
			}
		};
	}
}
