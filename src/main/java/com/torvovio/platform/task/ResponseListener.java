/*
 * Callback pair that delivers either a result string or an error message.
 */
package com.torvovio.platform.task;

public interface ResponseListener {
	void onSuccess(String result);

	void onFailure(String errorMessage);
}
