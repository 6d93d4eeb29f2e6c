package com.github.ihsg.patternlocker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A 3 x 3 pattern lock. Cells are numbered 0..8 row by row; a drag hits each cell it passes once.
 * After [updateStatus] the pattern shows as right or wrong, and is cleared a moment later.
 */
class PatternLockerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private var listener: OnPatternChangeListener? = null
    private val hitIndexList = ArrayList<Int>()
    private var isError = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    var freezeDuration = 1000L
    private val clearRunnable = Runnable { clearHitState() }

    fun setOnPatternChangedListener(listener: OnPatternChangeListener?) {
        this.listener = listener
    }

    /** Marks the drawn pattern right (false) or wrong (true); it is cleared after [freezeDuration]. */
    fun updateStatus(isError: Boolean) {
        this.isError = isError
        invalidate()
        postDelayed(clearRunnable, freezeDuration)
    }

    fun clearHitState() {
        hitIndexList.clear()
        isError = false
        invalidate()
        listener?.onClear(this)
    }

    private fun cellAt(x: Float, y: Float): Int {
        if (width <= 0 || height <= 0) return -1
        val col = (x * 3 / width).toInt()
        val row = (y * 3 / height).toInt()
        if (col !in 0..2 || row !in 0..2) return -1
        // Only the middle of a cell counts, so a drag can pass between cells.
        val cx = (col + 0.5f) * width / 3
        val cy = (row + 0.5f) * height / 3
        val r = minOf(width, height) / 6f * 0.7f
        return if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r) row * 3 + col else -1
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                removeCallbacks(clearRunnable)
                hitIndexList.clear()
                isError = false
                listener?.onStart(this)
                hit(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> hit(event.x, event.y)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                hit(event.x, event.y)
                if (hitIndexList.isNotEmpty()) listener?.onComplete(this, ArrayList(hitIndexList))
            }
        }
        invalidate()
        return true
    }

    private fun hit(x: Float, y: Float) {
        val cell = cellAt(x, y)
        if (cell >= 0 && !hitIndexList.contains(cell)) {
            hitIndexList.add(cell)
            listener?.onChange(this, ArrayList(hitIndexList))
        }
    }

    override fun onDraw(canvas: Canvas) {
        val r = minOf(width, height) / 6f * 0.3f
        for (i in 0..8) {
            paint.color = when {
                !hitIndexList.contains(i) -> Color.LTGRAY
                isError -> Color.RED
                else -> Color.BLUE
            }
            canvas.drawCircle((i % 3 + 0.5f) * width / 3, (i / 3 + 0.5f) * height / 3, r, paint)
        }
    }
}
