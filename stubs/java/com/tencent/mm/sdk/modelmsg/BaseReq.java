// Stand-in for the old WeChat SDK's com.tencent.mm.sdk.modelmsg.BaseReq: the base of requests
// handed to IWXAPI.sendReq.
package com.tencent.mm.sdk.modelmsg;

public abstract class BaseReq {
	public String transaction;
}
