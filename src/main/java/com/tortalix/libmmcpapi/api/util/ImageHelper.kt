package com.tortalix.libmmcpapi.api.util

import a5.b
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Looper
import android.widget.ImageView
import androidx.annotation.DrawableRes
import b5.p_2
import com.bumptech.glide.c
import com.bumptech.glide.r_2
import com.bumptech.glide.t_2
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import f4.a_2
import h4.b0_2
import h4.m_2
import java.io.File
import java.util.UUID
import o4.h0_2
import o4.j_2
import x4.e_2
import y4.d_2
import y4.f_2

object ImageHelper {
    fun loadImage(
        context: Context?, url: Any?, @DrawableRes placeHolder: Int, view: ImageView,
        fileDir: String? = null,
        isSign: Boolean = false,
        isCircleCrop: Boolean = false,
        success: () -> Unit = {},
        failed: () -> Unit = {}
    ) {
        if (context == null || url?.toString().isNullOrEmpty()) {
            view.setImageResource(placeHolder)
            return
        }
        val listener = object : e_2<Drawable> {
            override fun onLoadFailed(
                e: b0_2?,
                model: Any?,
                target: f_2<Drawable>,
                isFirstResource: Boolean
            ): Boolean {
                failed()
                return true
            }

            override fun onResourceReady(
                resource: Drawable,
                model: Any,
                target: f_2<Drawable>?,
                dataSource: a_2,
                isFirstResource: Boolean
            ): Boolean {
                success()
                return false
            }
        }
        val request = if (isSign) {
            val requestManager = c.c(context)
            r_2(requestManager.c, requestManager, Drawable::class.java, requestManager.d).B(url).p().d(m_2.b).o(
                b(
                    UUID.randomUUID()
                )
            )
        } else {
            val requestManager = c.c(context)
            r_2(requestManager.c, requestManager, Drawable::class.java, requestManager.d).B(url)
        }.let {
            if (isCircleCrop) it.s(j_2()) as r_2<Drawable> else it
        }.A(listener)
            .f(placeHolder)
            .k(placeHolder)

        request.y(view)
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

        val requestManager = c.c(context)
        r_2(requestManager.c, requestManager, Bitmap::class.java, requestManager.d)
        .a(t_2.m).B(url).a(
            x4.f_2().n(h0_2.d,0L)
        ).y(view)
    }
    fun downloadImage(context: Context,url: Any?,callBack:(File) -> Unit){
        XLog.d("保存文件 start",LogTag.OTHER)
        val requestManager = c.c(context)
        val request = r_2(requestManager.c, requestManager, File::class.java, requestManager.d)
            .a(t_2.n).B(url).A(object : e_2<File> {
            override fun onLoadFailed(
                e: b0_2?,
                model: Any?,
                target: f_2<File>,
                isFirstResource: Boolean
            ): Boolean {
                XLog.d("保存文件:失败",LogTag.OTHER)
                return true
            }

            override fun onResourceReady(
                resource: File,
                model: Any,
                target: f_2<File>?,
                dataSource: a_2,
                isFirstResource: Boolean
            ): Boolean {
                callBack(resource)
                return false
            }
        })
        // start the request; the listener receives the downloaded file
        request.z(d_2(request.u), request)
    }
    fun clearDiskCache(context: Context){
        val glide = c.a(context)
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw IllegalArgumentException("You must call this method on a background thread")
        }
        glide.c.f.a().clear()
    }
    fun clearMemory(context: Context){
        // clear Glide's in-memory caches
        val glide = c.a(context)
        p_2.a()
        glide.e.g(0L)
        glide.d.k()
        val arrayPool = glide.g
        synchronized(arrayPool) {
            arrayPool.b(0)
        }
    }
}
