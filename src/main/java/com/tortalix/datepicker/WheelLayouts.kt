/*
 * Builds picker layouts on NumberWheelView and WheelView: a cascading year, month and day picker
 * held within a date range, an hour and minute picker, and a single option wheel. In the date
 * picker, a user change of year refills the months, which then refill the days, while a month
 * change refills only the days. Each refill keeps the previous selection and clamps it into the
 * new bounds.
 */
package com.tortalix.datepicker

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.date.SimpleDate
import com.haibin.calendarview.databinding.WheelPickerDateBinding
import com.haibin.calendarview.databinding.WheelPickerOptionBinding
import com.haibin.calendarview.databinding.WheelPickerTimeBinding
import com.tortalix.datepicker.bean.TimeEntity
import java.util.Calendar

/** Year, month and day wheels between [setRange]'s dates; the day wheel follows the month. */
class DateWheelLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val binding = WheelPickerDateBinding.inflate(LayoutInflater.from(context), this, true)
    /**
     * Until setRange is called, the range runs from 1 January ten years before today's year to 31
     * December ten years after it.
     */
    private var start = SimpleDate().apply { year = SimpleDate.today().year - 10; month = 1; day = 1 }
    private var end = SimpleDate().apply { year = SimpleDate.today().year + 10; month = 12; day = 31 }

    init {
        binding.wheelPickerDateYearWheel.onWheelSelected = { fillMonths() }
        binding.wheelPickerDateMonthWheel.onWheelSelected = { fillDays() }
        setDefaultValue(SimpleDate.today())
    }

    val selectedYear get() = binding.wheelPickerDateYearWheel.currentNumber
    val selectedMonth get() = binding.wheelPickerDateMonthWheel.currentNumber
    val selectedDay get() = binding.wheelPickerDateDayWheel.currentNumber

    /**
     * start must not be after end, since coerceIn throws when its lower bound exceeds the upper
     * one; the current selection is reapplied so it is clamped into the new range.
     */
    fun setRange(start: SimpleDate, end: SimpleDate) {
        this.start = start
        this.end = end
        setDefaultValue(SimpleDate().apply { year = selectedYear; month = selectedMonth; day = selectedDay })
    }

    fun setDefaultValue(date: SimpleDate) {
        // The year wheel is set first because fillMonths and fillDays read selectedYear for their
        // bounds.
        binding.wheelPickerDateYearWheel.setRange(start.year, end.year, date.year.coerceIn(start.year, end.year))
        fillMonths(date.month, date.day)
    }

    /**
     * The defaults read the wheels before refilling, so the old month and day carry over.
     */
    private fun fillMonths(month: Int = selectedMonth, day: Int = selectedDay) {
        val minMonth = if (selectedYear == start.year) start.month else 1
        val maxMonth = if (selectedYear == end.year) end.month else 12
        binding.wheelPickerDateMonthWheel.setRange(minMonth, maxMonth, month.coerceIn(minMonth, maxMonth))
        fillDays(day)
    }

    private fun fillDays(day: Int = selectedDay) {
        // Calendar months start at 0, hence selectedMonth - 1; clear() drops the current time
        // fields, and February 2024 gives 29.
        val max = Calendar.getInstance().apply { clear(); set(selectedYear, selectedMonth - 1, 1) }.getActualMaximum(Calendar.DAY_OF_MONTH)
        val minDay = if (selectedYear == start.year && selectedMonth == start.month) start.day else 1
        // In the end month, the last day is end.day capped at the month length; a selected 31
        // moving to February 2023 is clamped to 28.
        val maxDay = if (selectedYear == end.year && selectedMonth == end.month) minOf(end.day, max) else max
        binding.wheelPickerDateDayWheel.setRange(minDay, maxDay, day.coerceIn(minDay, maxDay))
    }
}

/** Hour and minute wheels (seconds and AM/PM hidden). */
class TimeWheelLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val binding = WheelPickerTimeBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        binding.wheelPickerTimeSecondWheel.visibility = View.GONE
        binding.wheelPickerTimeSecondLabel.visibility = View.GONE
        binding.wheelPickerTimeMeridiemWheel.visibility = View.GONE
        setDefaultValue(TimeEntity.now()!!)
    }

    val selectedHour get() = binding.wheelPickerTimeHourWheel.currentNumber
    val selectedMinute get() = binding.wheelPickerTimeMinuteWheel.currentNumber
    val selectedSecond get() = 0

    fun setDefaultValue(time: TimeEntity) {
        binding.wheelPickerTimeHourWheel.setRange(0, 23, time.hour)
        binding.wheelPickerTimeMinuteWheel.setRange(0, 59, time.minute)
    }
}

/** One wheel of options. */
class OptionWheelLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val binding = WheelPickerOptionBinding.inflate(LayoutInflater.from(context), this, true)

    val wheelView get() = binding.wheelPickerOptionWheel

    fun setData(items: List<Any>, defaultPosition: Int = 0) = wheelView.setData(items, defaultPosition)

    val selectedPosition get() = wheelView.currentPosition
}
