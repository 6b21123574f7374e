/*
 * Adapts Glide to the UnicornImageLoader interface so the Unicorn SDK can load URIs as bitmaps.
 * loadImageSync blocks the calling thread on a Glide future and returns null on failure. loadImage
 * starts an asynchronous load into a target sized from the requested width and height. It reports
 * only successful results to the listener.
 */
package com.branoro.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.qiyukf.unicorn.api.ImageLoaderListener
import com.qiyukf.unicorn.api.UnicornImageLoader
import java.util.concurrent.ExecutionException

/**
 * Glide实现的图片下载器
 * Glide-based implementation of the image downloader
 */
class GlideImageLoader(context: Context) : UnicornImageLoader {

    /**
     * Uses the application context, so loads follow the application lifecycle rather than that of
     * the caller's screen.
     */
    private val context = context.applicationContext

    /**
     * 同步加载图片
     *
     * @param uri    图片地址
     * @param width  窗口宽度
     * @param height 窗口高度
     * @return uri 对应的 Bitmap
     */
    override fun loadImageSync(uri: String, width: Int, height: Int): Bitmap? {
        try {
            // Width and height are ignored here, and submit() without sizes loads at the original
            // size. get() blocks, so this must not run on the main thread.
            return Glide.with(context)
                .asBitmap()
                .load(uri)
                .submit()
                .get()
        } catch (e: ExecutionException) {
            e.printStackTrace()
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        // Reached only after one of the caught exceptions.
        return null
    }

    /**
     * 异步加载图片
     *
     * @param uri      图片地址
     * @param width    窗口宽度
     * @param height   窗口高度
     * @param listener 加载后通知
     */
    override fun loadImage(
        uri: String,
        width: Int,
        height: Int,
        listener: ImageLoaderListener?
    ) {
        Glide.with(context)
            .asBitmap()
            .load(uri)
            .into(object : SimpleTarget<Bitmap>(
                if (width > 0) width else Target.SIZE_ORIGINAL,
                if (height > 0) height else Target.SIZE_ORIGINAL
            ) {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    listener?.onLoadComplete(resource)
                }

                // The listener gets no call on failure, so callers only ever see successes.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // 加载失败不进行回调
                }

                override fun onLoadStarted(placeholder: Drawable?) {
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }
}
