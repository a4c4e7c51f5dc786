// Stand-in for the WeChat SDK's IWXAPI (not served by any registry): only what the app calls.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	/** Hands the request to WeChat; false when it could not be sent. */
	boolean sendReq(BaseReq req);
}
