// Stand-in for the Yixin SDK (im.yixin.sdk.channel): a message from the Yixin app, here only its action.
package im.yixin.sdk.channel;

public class YXMessageProtocol {
	public final String action;

	public YXMessageProtocol(String action) {
		this.action = action;
	}
}
