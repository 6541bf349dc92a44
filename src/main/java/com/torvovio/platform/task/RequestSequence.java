package com.torvovio.platform.task;

/**
 * Numbers a list screen's requests so that a reply to a request made before the last reload can
 * be dropped. The screen tags each reply's Message with the number its listener got and, on the
 * main thread, handles only messages whose number is still current. reload, listener and isCurrent
 * run on the main thread; the listeners run on the request's thread.
 */
public class RequestSequence {

	/** Receives the reply of a request together with that request's number. */
	public interface Listener {
		void onSuccess(String result, int seq);

		void onFailure(String errorMessage, int seq);
	}

	private int current = 0;

	/** Starts a new sequence: replies to the requests made so far are no longer current. */
	public void reload() {
		current++;
	}

	/** A listener for a request of the current sequence, handing its reply on to target. */
	public ResponseListener listener(final Listener target) {
		final int seq = current;
		return new ResponseListener() {
			@Override
			public void onSuccess(String result) {
				target.onSuccess(result, seq);
			}

			@Override
			public void onFailure(String errorMessage) {
				target.onFailure(errorMessage, seq);
			}
		};
	}

	public boolean isCurrent(int seq) {
		return seq == current;
	}
}
