/*
 * Fades an image in over 500 ms the first time its URI finishes loading; later loads of the same
 * URI show without the fade.
 */
package com.rentetor.cocah.model.net;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 图片第一次显示时淡入
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

    /**
     * Static and synchronized, shared by all listeners for the life of the process; nothing here
     * removes entries.
     */
    public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A null bitmap gets no fade and is not recorded, so a later successful load still fades
        // in.
        if (loadedImage != null && !displayedImages.contains(imageUri)) {
            FadeInBitmapDisplayer.animate((ImageView) view, 500);
            displayedImages.add(imageUri);
        }
    }
}
