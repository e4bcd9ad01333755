/*
 * Encodes a Bitmap as lossless PNG bytes and can recycle it afterwards; the WeChat share builders
 * use it to turn scaled thumbnails into thumbData.
 */
package com.vallenix.circuitx.wxapi;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // The bitmap is recycled after compressing, so callers passing true must not touch it
            // again.
            bmp.recycle();
        }
        
        byte[] result = output.toByteArray();
        try {
			output.close();        	
		} catch(final Exception e) {
		   e.printStackTrace();
		}
        return result; 
    }
}
