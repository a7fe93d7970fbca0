// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): the "send a message" request; scene 1 is the timeline.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return 2;
		}
	}
}
