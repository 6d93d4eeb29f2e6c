/*
 * Marks each date from a successful date-list result on the schedule fragment's calendar view.
 */
package com.tortalix.mmcp.module.home.fragment

import com.haibin.calendarview.Calendar
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libmmcpcommon.bean.DateBean

class CalendarDatesObserver(
    private val fragment: ScheduleFragment
) {
    /**
     * Only the success branch is handled, through a dispatcher built from the fragment and code 6.
     */
    fun onData(data: UiState.Data<List<DateBean>>) {
        data.onSuccess(ScheduleObserverDispatch(fragment, 6))
    }

    // 在日历上标记返回的日期
    companion object {
        fun markCalendarDates(fragment: ScheduleFragment, list: List<DateBean>?) {
            list?.forEach {
                // Each date is split on hyphens into year, month and day in that order; a null
                // list marks nothing, and fewer than three parts or a non-numeric part throws.
                val dateString = it.date.split("-")
                fragment.vBinding.calendarView.addSchemeDate(Calendar().apply {
                    year = dateString[0].toInt()
                    month = dateString[1].toInt()
                    day = dateString[2].toInt()
                })
            }
        }
    }
}
