package com.tortalix.libjsbridge.util

import android.widget.ImageView
import apng.ApngDrawable
import app.surface.ResultHandler

class ImageApngDrawable(private val imageView: ImageView?, val path: String) {
    /**
     * Built on first use, so calling stop() before start() still creates the drawable.
     */
    private val angDrawable: ApngDrawable by lazy {
        ApngDrawable(ResultHandler(imageView?.context, path))
    }

    fun start() {
        imageView?.setImageDrawable(angDrawable)
        angDrawable.start()
    }

    fun stop(resId: Int? = null) {
        if (null == resId) imageView?.setImageDrawable(null)
        else imageView?.setImageResource(resId)
        angDrawable.stop()
    }
}
