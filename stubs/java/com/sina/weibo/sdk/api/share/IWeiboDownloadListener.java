// Stand-in for the Weibo share SDK's com.sina.weibo.sdk.api.share.IWeiboDownloadListener: told when
// the user declines to download the Weibo client.
package com.sina.weibo.sdk.api.share;

public interface IWeiboDownloadListener {
	void onCancel();
}
