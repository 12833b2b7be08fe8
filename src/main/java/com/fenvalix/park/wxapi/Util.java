/*
 * Encodes a bitmap as PNG bytes for a share thumbnail and can recycle it afterwards; PNG is
 * lossless, so the quality of 100 changes nothing.
 */
package com.fenvalix.park.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

    //分享缩略图：Bitmap 转 PNG 字节
    public static byte[] bmpToByteArray(Bitmap bmp, boolean recycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (recycle) {
            // After this the caller's bitmap can no longer be drawn.
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
