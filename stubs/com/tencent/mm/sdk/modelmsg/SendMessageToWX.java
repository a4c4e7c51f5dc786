// Stand-in for the WeChat SDK's SendMessageToWX (not served by any registry): the share request.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.openapi.BaseReq;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		/** Scene: a chat with one friend. */
		public static final int WXSceneSession = 0;

		public WXMediaMessage message;
		public int scene;
	}
}
