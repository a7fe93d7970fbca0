// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): WeChat asks the app to show a message (request type 4).
package com.tencent.mm.sdk.openapi;

public class ShowMessageFromWX {
	public static class Req extends BaseReq {
		@Override
		public int getType() {
			return 4;
		}
	}
}
