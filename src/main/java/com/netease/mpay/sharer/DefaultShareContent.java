/*
 * Holds a message and/or a bitmap for a status, photo or story share and turns them into a request
 * Bundle. Because the constructor is private, instances come only from the three factory methods,
 * and each one fixes contentType.
 */
package com.netease.mpay.sharer;

import android.graphics.Bitmap;
import android.os.Bundle;

public class DefaultShareContent extends ShareContent {
	public String message;
	public Bitmap image;

	private DefaultShareContent(int type) {
		super.contentType = type;
	}

	public static DefaultShareContent getPhotoShareContent() {
		return new DefaultShareContent(1);
	}

	public static DefaultShareContent getStatusShareContent() {
		return new DefaultShareContent(0);
	}
	
	public static DefaultShareContent getStoryShareContent() {
		return new DefaultShareContent(2);
	}

	@Override
	Bundle buildBundle() {
		Bundle params = new Bundle();

		// 0: status, 1: photo, 2: story; photos are limited to 12 MB
		if (this.contentType == 0) {
			if (message != null) {
				params.putString("message", message);
			}
		} else if (this.contentType == 1) {
            if (image != null) {
                // 12582912 is 12 × 1024 × 1024 bytes; it is passed to the compressor as the size
                // limit for the bitmap's bytes.
                params.putByteArray("source", BitmapCompressor.compressUnderLimit(image,
                        12582912));
            }
		} else if (this.contentType == 2) {
			if (message != null) {
				params.putString("message", message);
			}
			if(image != null){
                params.putByteArray("source", BitmapCompressor.compressUnderLimit(image,
                        12582912));
			}
		}

		// An empty bundle becomes null; a status with no message, or a photo with no image, is one
		// example.
		return params.isEmpty() ? null : params;
	}
}
