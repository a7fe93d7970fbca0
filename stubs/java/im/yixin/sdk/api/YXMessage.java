// Stand-in for the Yixin SDK (im.yixin.sdk.api): a message to share.
package im.yixin.sdk.api;

public class YXMessage {
	public interface YXMessageData {
	}

	public YXMessageData messageData;
	public String description;
	public String comment;
	public byte[] thumbData;
}
