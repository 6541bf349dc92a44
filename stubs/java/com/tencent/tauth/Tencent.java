// Stand-in for the QQ open SDK's com.tencent.tauth.Tencent. The QQ app is a host that is not
// rebuilt here: shareToQQ records the Bundle it is handed (and the app id of the instance) and
// then reports success to the listener on the main thread. Nothing is sent anywhere.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.open.utils.ThreadManager;

import org.json.JSONObject;

public class Tencent {
	/** App id of the instance that shared last. */
	public static volatile String lastAppId;
	/** Copy of the last Bundle handed to shareToQQ (req_type, title, summary, imageUrl, targetUrl). */
	public static volatile Bundle lastShareParams;

	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public String getAppId() {
		return appId;
	}

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		lastAppId = appId;
		lastShareParams = new Bundle(params);
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onComplete(new JSONObject());
				}
			}
		});
	}

	/** No QQ screen is ever started, so there is no result to take. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
