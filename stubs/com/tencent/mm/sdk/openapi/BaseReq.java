// Stand-in for the WeChat SDK's request base class (not served by any registry).
package com.tencent.mm.sdk.openapi;

/**
 * Declares no abstract methods, unlike the WeChat SDK's BaseReq, whose subclasses must give their
 * type and check their arguments.
 */
public abstract class BaseReq {

	/** The caller's tag for the request, echoed in WeChat's answer. */
	public String transaction;
}
