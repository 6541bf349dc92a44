// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (the members ShareUtil calls).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.BaseReq;

public interface IWXAPI {
	boolean isWXAppInstalled();

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
