/*
 * Builds byte arrays for WeChat sharing. One method PNG-encodes a bitmap; the other fetches a
 * URL's bytes on a worker thread while the caller blocks until the worker ends.
 */
package com.soltenix.wenji.partner.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class WXShareUtils {

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycling comes after compress, once the bytes are already in output; the caller
            // must not draw the bitmap afterwards.
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * Downloads the picture at url on a worker thread and waits for it; null when it fails.
     */
    public static byte[] getHtmlByteArray(final String url) {
        final ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Set only after the whole stream has been read, so a failure partway through returns null
        // rather than a partial picture.
        final boolean[] done = new boolean[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        output.write(buffer, 0, n);
                    }
                    done[0] = true;
                } catch (Exception e) {
                    L.e("getHtmlByteArray: " + e);
                }
            }
        });
        thread.start();
        try {
            // join waits for the worker and makes its writes to output and done visible here; an
            // interrupt gives up and returns null.
            thread.join();
        } catch (InterruptedException e) {
            return null;
        }
        return done[0] ? output.toByteArray() : null;
    }
}
