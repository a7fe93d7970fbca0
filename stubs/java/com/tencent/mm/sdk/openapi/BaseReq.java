// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi): a request between the app and WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
