package com.haibin.calendarview

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager

/** Pages of months (six week rows each), one page per month of the range. */
class MonthViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs)

/** Pages of single weeks, one page per week of the range. */
class WeekViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs)

/** The year pick pager; kept hidden, the month and week pagers do the paging. */
class YearViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs)

/** Holds a CalendarView above its content. */
class CalendarLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }
}
