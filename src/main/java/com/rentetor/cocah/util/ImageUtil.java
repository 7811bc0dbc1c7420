/*
 * Bitmap helpers: decode a resource in RGB_565, load a file scaled to an exact size, and write a
 * bitmap as JPEG at quality 90. resizeBitmap decodes twice. The first pass reads only the
 * dimensions to choose a power-of-two sample size; the second decodes at that sample, and the
 * result is then scaled to the target.
 */
package com.rentetor.cocah.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片读取、缩放、保存
 */
public class ImageUtil {

    /**
     * 以RGB_565读取资源图片，省内存
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context.getResources().openRawResource(resId);
        // RGB_565 has no alpha channel, so transparent parts of the resource lose their
        // transparency.
        return BitmapFactory.decodeStream(is, null, opt);
    }

    /**
     * 读取图片文件并缩放为width x height；读不出时返回null
     */
    public static Bitmap resizeBitmap(String path, int width, int height) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opt);
        int sample = 1;
        // Doubles the sample while the halved image still meets the target in both dimensions, so
        // the decoded bitmap is never smaller than requested. A 4000x3000 file for 500x500 gives
        // sample 4 (1000x750), because sample 8 would give 500x375.
        while (opt.outWidth / (sample * 2) >= width && opt.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opt.inJustDecodeBounds = false;
        opt.inSampleSize = sample;
        Bitmap src = BitmapFactory.decodeFile(path, opt);
        // An unreadable path leaves outWidth at -1 after the first pass, so the loop does not run
        // and this decode returns null.
        if (src == null) {
            return null;
        }
        // The bitmap is stretched to exactly width x height, so the aspect ratio is not kept.
        Bitmap bitmap = Bitmap.createScaledBitmap(src, width, height, true);
        // createScaledBitmap can return the same object when the size already matches, and
        // recycling it then would destroy the result.
        if (bitmap != src) {
            src.recycle();
        }
        return bitmap;
    }

    /**
     * 以JPEG保存到path
     */
    public static void saveBitmap(Bitmap bitmap, String path) throws IOException {
        File file = new File(path);
        if (file.getParentFile() != null) {
            // Creates any missing parent folders before the file is opened.
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            // finally closes the stream even if compress throws.
            out.close();
        }
    }
}
