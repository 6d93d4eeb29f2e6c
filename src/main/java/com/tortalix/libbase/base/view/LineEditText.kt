/*
 * Draws a horizontal rule under each text line of an EditText, starting at the first line and
 * continuing down the full view height, on top of the normal text drawing.
 */
package com.tortalix.libbase.base.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatEditText
import com.tortalix.libbase.R
import com.tortalix.libbase.base.util.getXColor

/**
 * 每一行下方绘制横线的 EditText
 */
class LineEditText(
    context: Context,
    attrs: AttributeSet?,
) : AppCompatEditText(context, attrs) {
    private var mLineSpace: Int = 0
    private var mTextHeight: Int = 0
    private var paint: Paint
    private var mRect: Rect
    private var fm: Paint.FontMetrics
    private var mDescent: Float = 0f

    init {
        gravity = Gravity.TOP
        paint = Paint()
        paint.isAntiAlias = true
        paint.color = context.getXColor(R.color.divider)
        paint.strokeWidth = 2.0f
        mRect = Rect()
        fm = paint.fontMetrics
        // The descent comes from this separate Paint at its default text size, not from the
        // editor's own text paint.
        mDescent = fm.descent
        mTextHeight = (fm.bottom - fm.top).toInt()
        mLineSpace = 10
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val lineHeight = lineHeight
        // 总行数
        val count = height / lineHeight
        //如果是EditText 可以重新绘制文本下划线
        val baseline = getLineBounds(0, mRect) + mDescent
        // The range is inclusive, so count + 1 rules are drawn; for example, height 300 and
        // lineHeight 40 give count 7 and eight rules, and any that fall past the bottom are
        // clipped.
        for (i in 0..count) {
            val startY: Float = baseline + lineHeight * i
            val startX = 0f
            canvas.drawLine(startX, startY, width.toFloat(), startY, paint)
        }
    }
}
