/*
 * Encodes a bitmap as JPEG at falling quality levels and returns the first encoding whose size
 * fits under the limit.
 */
package com.netease.mpay.sharer;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitmapCompressor {

    public static byte[] compressUnderLimit(Bitmap image, int limit) {
        int[] qualityList = {85, 70, 60, 50, 40, 30, 20, 10};
        for (int i = 0; i < qualityList.length; i++) {
            byte[] results = compressJpeg(image, qualityList[i]);
            // The check is strict, so a result exactly equal to limit is rejected. For example,
            // with limit 30000, if quality 85 gives 41000 bytes and 70 gives 28000, the 70 result
            // is returned. If even quality 10 is too big, the method returns null.
            if (results.length < limit) {
                return results;
            }
        }
        return null;
    }

    private static byte[] compressJpeg(Bitmap image, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        return baos.toByteArray();
    }
}
