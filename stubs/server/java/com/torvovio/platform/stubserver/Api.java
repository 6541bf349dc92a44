package com.torvovio.platform.stubserver;

/**
 * Stand-in for the app's backend (the real server can't be had): one area's endpoints.
 *
 * Every top-level class of this package that implements Api and has a public no-argument
 * constructor is found by StubServer when it starts and asked to register its paths, so each
 * area adds its own XxxApi file and touches no shared one.
 */
public interface Api {

	/** Registers this area's paths with {@link StubServer#handle(String, Handler)}. */
	void register(StubServer server);
}
