// Stand-in for the channel framework's ShareInfo (com.netease.ntunisdk.base): what the game asks
// the channel to share. Types: "TYPE_LINK", "TYPE_IMAGE", "TYPE_IMAGE_ONLY"; anything else is a
// status share.
package com.netease.ntunisdk.base;

import android.graphics.Bitmap;

public class ShareInfo {
	private String type;
	private String title;
	private String desc;
	private String text;
	private String link;
	private String image;
	private Bitmap shareBitmap;
	private boolean showShareDialog;

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getDesc() { return desc; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public String getLink() { return link; }
	public void setLink(String link) { this.link = link; }
	/** URL of the picture shown with a link. */
	public String getImage() { return image; }
	public void setImage(String image) { this.image = image; }
	public Bitmap getShareBitmap() { return shareBitmap; }
	public void setShareBitmap(Bitmap shareBitmap) { this.shareBitmap = shareBitmap; }
	public boolean isShowShareDialog() { return showShareDialog; }
	public void setShowShareDialog(boolean showShareDialog) { this.showShareDialog = showShareDialog; }
}
