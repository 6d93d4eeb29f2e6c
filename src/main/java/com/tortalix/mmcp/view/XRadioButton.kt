/*
 * A radio button that, when checked, draws a rounded bar with a horizontal gradient behind its
 * text, then lets the normal drawing put the text on top. createGradientShader runs on each size
 * change. It spans the gradient across the measured text width, centred in the view, and stores it
 * in indicatorPaint. drawIndicator measures the text again and places the bar across the text's
 * bottom edge using that paint.
 */
package com.tortalix.mmcp.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.RadioButton
import androidx.annotation.Keep

@SuppressLint("AppCompatCustomView")
@Keep
class XRadioButton : RadioButton {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    private val indicatorPaint = Paint().apply {
        // The stroke width sets both the bar's thickness and its corner radius.
        strokeWidth = 15f
    }
    private var gradientShader: Shader? = null

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The gradient's position depends on width and height, so it is rebuilt whenever the size
        // changes.
        createGradientShader()
    }

    private fun createGradientShader() {
        // 获取文字宽度
        val textWidth = Rect().apply { paint.getTextBounds(text.toString(), 0, text.length, this) }.width()
        val startX = (width - textWidth) / 2f
        val endX = startX + textWidth
        // CLAMP keeps the end colours beyond the text span.
        gradientShader = LinearGradient(
            startX, (height - 2).toFloat(), endX, (height - 2).toFloat(),
            Color.parseColor("#9DE5ED"), Color.parseColor("#4081F7"), Shader.TileMode.CLAMP
        )
        indicatorPaint.shader = gradientShader
    }

    override fun onDraw(canvas: Canvas) {
        if (isChecked) {
            // The bar is drawn before super.onDraw, so the text paints over it.
            drawIndicator(canvas)
        }
        super.onDraw(canvas)
    }

    private fun drawIndicator(canvas: Canvas) {
        val bounds = Rect().apply { paint.getTextBounds(text.toString(), 0, text.length, this) }
        val textWidth = bounds.width()
        val textHeight = bounds.height()
        val startX = (width - textWidth) / 2f
        // Bottom edge of the vertically centred text. Subtracting half the thickness centres the
        // bar on that edge: a height of 100 and a text height of 40 give 70 - 7.5 = 62.5, so the
        // bar runs from 62.5 to 77.5.
        var startY = (height - textHeight) / 2f + textHeight
        startY -= indicatorPaint.strokeWidth / 2
        val rect = RectF(startX, startY, textWidth + startX, startY + indicatorPaint.strokeWidth)
        // A corner radius of half the thickness gives fully rounded ends.
        canvas.drawRoundRect(rect, indicatorPaint.strokeWidth / 2f, indicatorPaint.strokeWidth / 2f, indicatorPaint)
    }

}
