/*
 * Draws a banner page indicator as a row of dots, with the current page shown as a rounded bar
 * twice as wide. onMeasure writes fixed sizes into config and measures the row width. onDraw reads
 * those values and places items left to right, so it depends on measurement having run first.
 */
package com.tortalix.mmcp.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import com.tortalix.libbase.base.util.getXColor
import com.tortalix.mmcp.R
import com.youth.banner.indicator.BaseIndicator

class MyIndicator @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseIndicator(context, attrs, defStyleAttr) {
    private var rectF = RectF()

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val count = config.indicatorSize
        // With zero or one page, the sizes here are not overwritten and onDraw draws nothing.
        if (count <= 1) return
        // 设置指示器的默认属性，这里可以根据需要定制
        config.radius = 5
        config.normalWidth = config.radius * 2 // 圆角半径乘以2  可自定义
        config.selectedWidth = config.normalWidth * 2 //可自定义
        config.height = config.radius * 2 //可自定义
        // 计算指示器的总宽度
        var width: Int
        // Example: 4 pages with space 8 gives 3*10 + 3*8 + 20 = 74 pixels wide and 10 high.
        val space = config.indicatorSpace * (count - 1)
        width = config.normalWidth * (count - 1)
        width += space
        width += config.selectedWidth
        setMeasuredDimension(width, config.height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = config.indicatorSize
        if (count <= 1) return
        var left = 0f
        var width: Int
        for (i in 0 until count) {
            mPaint.color = if (config.currentPosition == i) context.getXColor(R.color.schedule_main) else context.getXColor(R.color.banner_unselect)
            width = if (config.currentPosition == i) config.selectedWidth else config.normalWidth
            if (i == config.currentPosition) {
                rectF.set(left, 0f, left + width, config.height.toFloat())
                canvas.drawRoundRect(
                    rectF,
                    config.radius.toFloat(),
                    config.radius.toFloat(),
                    mPaint
                )
            } else {
                // The circle's diameter is radius*2, equal to normalWidth, so it fills its slot.
                canvas.drawCircle(
                    left + config.radius,
                    (config.height / 2).toFloat(),
                    config.radius.toFloat(),
                    mPaint
                )
            }
            // Advances by the slot just drawn plus the gap.
            left += (width + config.indicatorSpace).toFloat()
        }
    }
}
