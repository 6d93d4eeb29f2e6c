/*
 * Clips child drawing to a circle of diameter min(width, height) centred in the view; the path is
 * rebuilt on each size change and applied in dispatchDraw.
 */
package com.tortalix.libjsbridge.activity.facedetect

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import android.widget.FrameLayout

/** FrameLayout whose children are drawn inside the largest centred circle. */
class CircleFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val path = Path()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        path.reset()
        // For a 400 x 300 px view the circle is centred at (200, 150) with radius 150.
        path.addCircle(w / 2f, h / 2f, minOf(w, h) / 2f, Path.Direction.CW)
    }

    override fun dispatchDraw(canvas: Canvas) {
        val save = canvas.save()
        canvas.clipPath(path)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(save)
    }
}
