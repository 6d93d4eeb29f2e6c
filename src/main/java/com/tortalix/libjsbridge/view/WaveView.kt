/*
 * Draws a rolling bar chart of the latest volume readings: setVolume shifts the history one slot
 * left, appends the clamped reading and requests a redraw, and onDraw paints one bar per slot.
 */
package com.tortalix.libjsbridge.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** Volume wave while recording: bars whose height follows the last volumes (0..100). */
class WaveView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val levels = IntArray(24)
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#1989FF") }

    fun setVolume(volume: Int) {
        System.arraycopy(levels, 1, levels, 0, levels.size - 1)
        // The value is clamped to 0..100, so a bar never grows past the view height; a reading of
        // 150 is stored as 100.
        levels[levels.size - 1] = volume.coerceIn(0, 100)
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val step = width.toFloat() / levels.size
        val mid = height / 2f
        levels.forEachIndexed { i, level ->
            val half = maxOf(2f, mid * level / 100f)
            // Each bar fills the middle half of its slot: with width 240, slot 0 spans x 2.5 to
            // 7.5. Half is at least 2, so silence still shows a 4px bar.
            canvas.drawRect(i * step + step / 4, mid - half, i * step + step * 3 / 4, mid + half, paint)
        }
    }
}
