/*
 * Shows an APNG animation loaded from an asset path in an optional ImageView. The drawable is
 * built on the first call to either start or stop.
 */
package com.tortalix.libjsbridge.util

import android.widget.ImageView
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.AssetStreamLoader

class ImageApngDrawable(private val imageView: ImageView?, val path: String) {
    private val angDrawable: APNGDrawable by lazy {
        APNGDrawable(AssetStreamLoader(imageView?.context, path))
    }

    fun start() {
        imageView?.setImageDrawable(angDrawable)
        angDrawable.start()
    }

    fun stop(resId: Int? = null) {
        // Without resId the view is cleared; otherwise it shows resId as a static image.
        if (null == resId) imageView?.setImageDrawable(null)
        else imageView?.setImageResource(resId)
        angDrawable.stop()
    }
}
