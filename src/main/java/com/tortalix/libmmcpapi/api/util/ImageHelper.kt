/*
 * Wraps Glide to load images and video frames into ImageView, download images as files, and clear
 * caches. loadImage shows the placeholder for missing input and builds one request from its flags.
 * It reports success or failure through callbacks and, when given a path, also starts
 * downloadImage to move the fetched file there. The two cache-clearing methods have opposite
 * thread requirements.
 */
package com.tortalix.libmmcpapi.api.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Looper
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.VideoDecoder
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import java.io.File
import java.util.UUID

object ImageHelper {
    fun loadImage(
        context: Context?, url: Any?, @DrawableRes placeHolder: Int, view: ImageView,
        fileDir: String? = null,
        isSign: Boolean = false,
        isCircleCrop: Boolean = false,
        success: () -> Unit = {},
        failed: () -> Unit = {}
    ) {
        // Calling url.toString() lets any model type be checked; a null or empty string skips
        // Glide and shows the placeholder.
        if (context == null || url?.toString().isNullOrEmpty()) {
            view.setImageResource(placeHolder)
            return
        }
        val listener = object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                failed()
                return true
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: Target<Drawable>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                success()
                // Returning false lets Glide put the drawable into the view.
                return false
            }
        }
        // With isSign, the request skips the memory and disk caches and gets a random signature,
        // so each call fetches from the source again.
        val request = if (isSign) {
            Glide.with(context).load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).signature(
                ObjectKey(
                    UUID.randomUUID()
                )
            )
        } else {
            Glide.with(context).load(url)
        }.let {
            // CircleCrop is applied after the cache choice, so it works with either branch.
            if (isCircleCrop) it.transform(CircleCrop()) else it
        }.listener(listener)
            .error(placeHolder)
            .placeholder(placeHolder)

        request.into(view)
        // Runs a second, separate Glide download for the same url. The fetched file is renamed to
        // the fileDir path, which is used as the target file, and the log shows whether renameTo
        // succeeded.
        fileDir?.let { dir ->
            downloadImage(context, url) {
                XLog.d("保存文件:${it.renameTo(File(dir))}", LogTag.OTHER)
            }
        }
    }

    fun loadVideo(context: Context?, url:String?, @DrawableRes placeHolder: Int, view: ImageView){
        if(context==null|| url.isNullOrEmpty()){
            view.setImageResource(placeHolder)
            return
        }

        // TARGET_FRAME 0 decodes the frame at time zero as a still bitmap.
        Glide.with(context).asBitmap().load(url).apply(
            RequestOptions().set(VideoDecoder.TARGET_FRAME, 0L)
        ).into(view)
    }
    fun downloadImage(context: Context,url: Any?,callBack:(File) -> Unit){
        XLog.d("保存文件 start",LogTag.OTHER)
        // downloadOnly yields the file stored by Glide rather than a decoded image; on failure the
        // error is only logged and callBack is not called.
        val request = Glide.with(context).downloadOnly().load(url).listener(object : RequestListener<File> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<File>,
                isFirstResource: Boolean
            ): Boolean {
                XLog.d("保存文件:失败",LogTag.OTHER)
                return true
            }

            override fun onResourceReady(
                resource: File,
                model: Any,
                target: Target<File>?,
                dataSource: DataSource,
                isFirstResource: Boolean
            ): Boolean {
                callBack(resource)
                return false
            }
        })
        // start the request; the listener receives the downloaded file
        request.submit()
    }
    fun clearDiskCache(context: Context){
        val glide = Glide.get(context)
        // Glide's disk clearing must not run on the main thread, so a caller on the main looper
        // gets an exception instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalArgumentException("You must call this method on a background thread")
        }
        glide.clearDiskCache()
    }
    /**
     * Glide requires this call on the main thread.
     */
    fun clearMemory(context: Context){
        // clear Glide's in-memory caches
        Glide.get(context).clearMemory()
    }
}
