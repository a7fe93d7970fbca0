// Stand-in for the Yixin SDK (im.yixin.sdk.channel): a message from the Yixin app, opaque here.
package im.yixin.sdk.channel;

public class YXMessageProtocol {
}
