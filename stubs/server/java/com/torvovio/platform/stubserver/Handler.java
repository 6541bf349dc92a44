package com.torvovio.platform.stubserver;

/**
 * Stand-in for the app's backend (the real server can't be had): the code behind one path.
 *
 * handle returns a {@link Reply}; any other object is sent as the data of a success reply
 * (Reply.ok(result)). An exception becomes an HTTP 500 with status "0".
 */
public interface Handler {

	Object handle(Request request) throws Exception;
}
