// Stand-in for the WeChat SDK's WXAPIFactory (not served by any registry). It answers as a phone
// without WeChat installed: no request reaches WeChat, so sendReq returns false and no answer
// (sign-in code, share result) ever comes back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	/**
	 * context and appId are ignored here; the WeChat SDK's factory keeps them for the requests its
	 * API sends.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(BaseReq req) {
				return false;
			}
		};
	}
}
