package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the QiYu customer-service SDK (com.qiyukf.unicorn): the image loader the app gives
 * to {@link Unicorn#init}.
 */
public interface UnicornImageLoader {
    Bitmap loadImageSync(String uri, int width, int height);

    void loadImage(String uri, int width, int height, ImageLoaderListener listener);
}
