/*
 * Lays out every day from the Sunday on or before January 1 of minYear on two pagers that share
 * one week numbering. Month pages hold six week rows and are numbered (year - minYear) * 12 +
 * month - 1; week pages count weeks from that first Sunday. select is the hub: row taps, page
 * swipes, scrollToCalendar and setRange all end there. It moves both pagers to the day, redraws
 * the rows and tells the listeners. The rows read schemeDates and selectedCalendar from this view
 * as they draw.
 */
package com.haibin.calendarview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.haibin.calendarview.databinding.CvLayoutCalendarViewBinding

/**
 * A month/week calendar between [setRange]'s years: pages of months and of weeks (Sunday first),
 * the week-day bar, marked (scheme) days and one selected day. The row class comes from the
 * layout's week_view attribute.
 */
class CalendarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    interface OnYearChangeListener {
        fun onYearChange(year: Int)
    }

    interface OnCalendarSelectListener {
        fun onCalendarOutOfRange(calendar: Calendar?)
        fun onCalendarSelect(calendar: Calendar?, isClick: Boolean)
    }

    private val binding = CvLayoutCalendarViewBinding.inflate(LayoutInflater.from(context), this)
    val monthViewPager: MonthViewPager = binding.vpMonth
    val weekViewPager: WeekViewPager = binding.vpWeek
    val yearViewPager: YearViewPager = binding.selectLayout
    val weekBar = LinearLayout(context).apply {
        listOf("日", "一", "二", "三", "四", "五", "六").forEach { addView(TextView(context).apply { text = it; gravity = Gravity.CENTER }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)) }
    }
    internal val schemeDates = HashSet<Calendar>()
    /**
     * The attribute is read with no namespace and must name a full class. RowsAdapter builds rows
     * from it through a (Context) constructor and casts them to WeekView.
     */
    private val weekViewClass: Class<*> = attrs?.getAttributeValue(null, "week_view")?.let { Class.forName(it) } ?: DefaultWeekView::class.java
    private val today = java.util.Calendar.getInstance()
    val curYear = today[java.util.Calendar.YEAR]
    val curMonth = today[java.util.Calendar.MONTH] + 1
    val curDay = today[java.util.Calendar.DAY_OF_MONTH]
    /**
     * Until setRange is called, the range runs from the year before the current one to the year
     * after.
     */
    private var minYear = curYear - 1
    private var maxYear = curYear + 1
    var selectedCalendar: Calendar = Calendar.of(today)
        private set
    private var yearListener: OnYearChangeListener? = null
    private var selectListener: OnCalendarSelectListener? = null
    private var paging = false

    init {
        binding.frameContent.addView(weekBar)
        yearViewPager.visibility = View.GONE
        weekViewPager.visibility = View.GONE
        monthViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                if (paging) return
                // A swipe to a month page selects that month's first day, or today for the current
                // month. For example, position 14 gives year minYear + 1, month 3.
                val y = minYear + position / 12
                val m = position % 12 + 1
                select(Calendar().apply { year = y; month = m; day = if (y == curYear && m == curMonth) curDay else 1 }, false)
            }
        })
        weekViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // A swipe to a week page selects that week's Sunday.
                if (!paging) select(weekDays(position)[0], false)
            }
        })
        setRange(minYear, maxYear)
    }

    fun setOnYearChangeListener(l: OnYearChangeListener?) {
        yearListener = l
    }

    /** As the library does, the new listener is told the day selected now. */
    fun setOnCalendarSelectListener(l: OnCalendarSelectListener?) {
        selectListener = l
        l?.onCalendarSelect(selectedCalendar, false)
    }

    /** Limits the calendar to the years minYear..maxYear and shows the selected day. */
    fun setRange(minYear: Int, maxYear: Int) {
        this.minYear = minYear
        this.maxYear = maxYear
        // Each year of the range gives 12 month pages. Row r of page p is week firstWeekOfMonth(p)
        // + r, so six rows cover even a month that touches six weeks.
        monthViewPager.adapter = RowsAdapter((maxYear - minYear + 1) * 12, 6) { page, row -> weekDays(firstWeekOfMonth(page) + row) }
        // The week pages stop just before the week holding January 1 of the year after maxYear, so
        // a one-year range gives 52 or 53 pages.
        weekViewPager.adapter = RowsAdapter(firstWeekOfMonth((maxYear - minYear + 1) * 12), 1) { page, _ -> weekDays(page) }
        // New adapters reset the pagers, so this puts both back on the selected day. If that day's
        // year is outside the new range, select only reports it as out of range.
        scrollToCalendar(selectedCalendar.year, selectedCalendar.month, selectedCalendar.day, false)
    }

    fun scrollToCalendar(year: Int, month: Int, day: Int, smooth: Boolean) {
        select(Calendar().apply { this.year = year; this.month = month; this.day = day }, false, smooth)
    }

    fun addSchemeDate(calendar: Calendar) {
        schemeDates.add(calendar)
        update()
    }

    /** Redraws every shown row. */
    fun update() {
        listOf(monthViewPager, weekViewPager).forEach { p -> for (i in 0 until p.childCount) redraw(p.getChildAt(i)) }
    }

    private fun redraw(v: View) {
        v.invalidate()
        // Recurses because each page is a LinearLayout of rows, and the rows are what draw the
        // days.
        if (v is ViewGroup) for (i in 0 until v.childCount) redraw(v.getChildAt(i))
    }

    internal fun select(calendar: Calendar, isClick: Boolean, smooth: Boolean = false) {
        // An out-of-range year leaves the selection and the pagers unchanged. Month and day are
        // not checked here.
        if (calendar.year !in minYear..maxYear) {
            selectListener?.onCalendarOutOfRange(calendar)
            return
        }
        val yearChanged = calendar.year != selectedCalendar.year
        selectedCalendar = calendar
        // paging stays true while both pagers move. Their onPageSelected callbacks, which
        // ViewPager may run inside setCurrentItem, then skip calling select again.
        paging = true
        monthViewPager.setCurrentItem((calendar.year - minYear) * 12 + calendar.month - 1, smooth)
        weekViewPager.setCurrentItem(weekIndex(calendar), smooth)
        paging = false
        update()
        // The year listener hears of a new year before the select listener hears of the day.
        if (yearChanged) yearListener?.onYearChange(calendar.year)
        selectListener?.onCalendarSelect(calendar, isClick)
    }

    private fun start(): java.util.Calendar = java.util.Calendar.getInstance().apply {
        clear()
        set(minYear, java.util.Calendar.JANUARY, 1)
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so a Wednesday (4) steps back three days. start
        // is rebuilt on each call, so it follows setRange.
        add(java.util.Calendar.DAY_OF_MONTH, -(get(java.util.Calendar.DAY_OF_WEEK) - 1))
    }

    private fun weekIndex(c: Calendar): Int {
        val d = java.util.Calendar.getInstance().apply { clear(); set(c.year, c.month - 1, c.day) }
        // Both times are local midnights. The extra hour keeps a span shortened by a
        // daylight-saving change from rounding down to the week before.
        return ((d.timeInMillis - start().timeInMillis + 3_600_000L) / (7 * 86_400_000L)).toInt()
    }

    /**
     * Page 14 becomes month 3 of minYear + 1, then the week holding that month's first day.
     */
    private fun firstWeekOfMonth(page: Int) = weekIndex(Calendar().apply { year = minYear + page / 12; month = page % 12 + 1; day = 1 })

    private fun weekDays(week: Int): List<Calendar> {
        val c = start().apply { add(java.util.Calendar.DAY_OF_MONTH, week * 7) }
        // Calendar.of copies c before add moves it on a day, so the list runs Sunday to Saturday.
        return List(7) { Calendar.of(c).also { c.add(java.util.Calendar.DAY_OF_MONTH, 1) } }
    }

    private inner class RowsAdapter(private val pages: Int, private val rows: Int, private val daysOf: (Int, Int) -> List<Calendar>) : PagerAdapter() {
        override fun getCount() = pages
        override fun isViewFromObject(view: View, obj: Any) = view === obj
        /**
         * POSITION_NONE makes a data change rebuild every page rather than keep the old ones.
         */
        override fun getItemPosition(obj: Any) = POSITION_NONE

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val page = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            for (r in 0 until rows) {
                val row = weekViewClass.getConstructor(Context::class.java).newInstance(context) as WeekView
                row.owner = this@CalendarView
                // A row's days are fixed when its page is built. Only the selection and scheme
                // state change between redraws.
                row.days = daysOf(position, r)
                page.addView(row, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            }
            container.addView(page)
            return page
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
    }
}
