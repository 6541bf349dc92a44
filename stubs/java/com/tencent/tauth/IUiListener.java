// Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener: the callback a share reports to.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
