package com.qiyukf.unicorn.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the QiYu customer-service SDK (com.qiyukf.unicorn): told when an image has loaded.
 */
public interface ImageLoaderListener {
    void onLoadComplete(Bitmap bitmap);
}
