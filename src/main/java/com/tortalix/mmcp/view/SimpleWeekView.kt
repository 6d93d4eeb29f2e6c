/*
 * Draws each day cell of a calendar week row: a selected day gets a circle in the selected paint
 * behind its label, a day with a scheme gets a small red dot near the bottom of the cell, and any
 * other day gets a white circle behind its label. onPreviewHook sets the circle radius from the
 * cell size before drawing. The draw methods take x as the cell's left offset. The current day
 * shows a fixed one-character label in place of its number.
 */
package com.tortalix.mmcp.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.Keep
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.WeekView
import com.tortalix.libbase.base.util.dpToPx
import com.tortalix.libbase.base.util.getXColor
import com.tortalix.mmcp.R

@Keep
class SimpleWeekView constructor(context: Context) : WeekView(context) {

    private var mRadius = 0

    private val defaultPaint = Paint().apply {
        color = context.getXColor(R.color.white)
        style = Paint.Style.FILL
    }

    override fun onPreviewHook() {
        // The radius is two fifths of the shorter cell side, with integer division first: a width
        // of 100 and a height of 80 give 80 / 5 * 2 = 32.
        mRadius = mItemWidth.coerceAtMost(mItemHeight) / 5 * 2
        mSchemePaint.style = Paint.Style.STROKE
    }

    /**
     * 画底色
     */
    override fun onDrawSelected(canvas: Canvas, calendar: Calendar, x: Int, hasScheme: Boolean): Boolean {
        // The circle is centred in the cell, shifted right by the cell's offset x.
        canvas.drawCircle((mItemWidth / 2 + x).toFloat(), (mItemHeight / 2).toFloat(), mRadius.toFloat(), mSelectedPaint)
        // Returning hasScheme lets a selected day that has a scheme still get its dot.
        return hasScheme
    }

    /**
     * 画原点
     */
    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int) {
        mSchemePaint.color = context.getXColor(android.R.color.holo_red_light)
        mSchemePaint.style = Paint.Style.FILL
        // The dot has a 3dp radius and sits 30 px above the bottom of the cell.
        canvas.drawCircle(mItemWidth / 2f + x, (mItemHeight - 30).toFloat(), context.dpToPx(3).toFloat(), mSchemePaint)
    }

    /**
     * 画文本
     */
    override fun onDrawText(canvas: Canvas, calendar: Calendar, x: Int, hasScheme: Boolean, isSelected: Boolean) {
        val cx = mItemWidth / 2 + x
        val cy = mItemHeight / 2
        val text = if (calendar.isCurrentDay) {
            "今"
        } else {
            calendar.day.toString()
        }
        // Every branch draws at the same shared baseline.
        val baseLine = mTextBaseLine
        if (isSelected) {
            canvas.drawText(text, cx.toFloat(), baseLine, mSelectTextPaint)
        } else if (hasScheme) {
            // A day with a scheme gets no background circle, only its label.
            canvas.drawText(text, cx.toFloat(),
                baseLine, if (calendar.isCurrentDay) mCurDayTextPaint else mSchemeTextPaint)
        } else {
            // The white background circle is drawn only for days that are neither selected nor
            // have a scheme.
            canvas.drawCircle(cx.toFloat(), cy.toFloat(), mRadius.toFloat(), defaultPaint)
            canvas.drawText(
                text, cx.toFloat(),
                baseLine, if (calendar.isCurrentDay) mCurDayTextPaint else mCurMonthTextPaint
            )
        }
    }
}
