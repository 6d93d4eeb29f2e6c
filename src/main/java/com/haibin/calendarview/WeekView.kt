/*
 * Draws one week row of a CalendarView pager and turns a tap into a selection. onDraw splits the
 * width into seven cells and centres the text baseline. For each day, the subclass first draws any
 * selection, then the scheme mark if allowed, then the text, with scheme and selection state read
 * from the owner. On ACTION_UP, the cell under the finger goes to the owner's select.
 */
package com.haibin.calendarview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View

/** One row of seven days; subclasses draw the selection, the scheme mark and the text. */
abstract class WeekView(context: Context) : View(context) {
    /**
     * Set when CalendarView builds the row. While it is null, no day shows as selected or marked,
     * and taps select nothing.
     */
    internal var owner: CalendarView? = null
    internal var days: List<Calendar> = emptyList()
    protected var mItemWidth = 0
    protected var mItemHeight = 0
    protected var mTextBaseLine = 0f
    private val density = context.resources.displayMetrics.density
    private fun textPaint(c: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = c; textSize = 14 * density; textAlign = Paint.Align.CENTER }
    protected val mCurMonthTextPaint = textPaint(Color.BLACK)
    protected val mOtherMonthTextPaint = textPaint(Color.LTGRAY)
    protected val mCurDayTextPaint = textPaint(Color.RED)
    protected val mSelectTextPaint = textPaint(Color.WHITE)
    protected val mSchemeTextPaint = textPaint(Color.BLACK)
    protected val mSchemePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.RED }
    protected val mSelectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.rgb(64, 129, 247) }

    open fun onPreviewHook() {}
    abstract fun onDrawSelected(canvas: Canvas, calendar: Calendar, x: Int, hasScheme: Boolean): Boolean
    abstract fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int)
    abstract fun onDrawText(canvas: Canvas, calendar: Calendar, x: Int, hasScheme: Boolean, isSelected: Boolean)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width follows the parent's spec, and the height is fixed at 52 dp, for example 156
        // px at density 3.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((52 * density).toInt(), MeasureSpec.EXACTLY))
    }

    override fun onDraw(canvas: Canvas) {
        if (days.isEmpty()) return
        // Integer division leaves width % 7 pixels unused at the right: a 1080 px row gives 154 px
        // cells and 2 spare pixels.
        mItemWidth = width / 7
        mItemHeight = height
        val fm = mCurMonthTextPaint.fontMetrics
        mTextBaseLine = mItemHeight / 2f - (fm.ascent + fm.descent) / 2
        onPreviewHook()
        days.forEachIndexed { i, day ->
            val x = i * mItemWidth
            val hasScheme = owner?.schemeDates?.contains(day) == true
            val isSelected = owner?.selectedCalendar == day
            // For a selected day, onDrawSelected's result decides whether the scheme mark is still
            // drawn. An unselected day is marked whenever it has a scheme.
            val drawScheme = if (isSelected) onDrawSelected(canvas, day, x, hasScheme) else hasScheme
            if (hasScheme && drawScheme) onDrawScheme(canvas, day, x)
            onDrawText(canvas, day, x, hasScheme, isSelected)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && width > 0) {
            // A tap at x = 500 in a 1080 px row gives cell 3. getOrNull ignores any index past the
            // list.
            days.getOrNull((event.x * 7 / width).toInt())?.let { owner?.select(it, true) }
        }
        // Taking every event keeps the gesture coming to this row up to ACTION_UP.
        return true
    }
}

/** The row drawn when the layout names no week view class. */
internal class DefaultWeekView(context: Context) : WeekView(context) {
    override fun onDrawSelected(canvas: Canvas, calendar: Calendar, x: Int, hasScheme: Boolean): Boolean {
        // The radius is a third of the smaller cell side. Returning true keeps the scheme dot on a
        // selected day.
        canvas.drawCircle(x + mItemWidth / 2f, mItemHeight / 2f, minOf(mItemWidth, mItemHeight) / 3f, mSelectedPaint)
        return true
    }

    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int) {
        canvas.drawCircle(x + mItemWidth / 2f, mItemHeight - 8f, 4f, mSchemePaint)
    }

    override fun onDrawText(canvas: Canvas, calendar: Calendar, x: Int, hasScheme: Boolean, isSelected: Boolean) {
        canvas.drawText("${calendar.day}", x + mItemWidth / 2f, mTextBaseLine, if (isSelected) mSelectTextPaint else mCurMonthTextPaint)
    }
}
