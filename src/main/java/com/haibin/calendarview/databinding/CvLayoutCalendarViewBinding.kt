/*
 * Binds a calendar layout's views to typed fields, so callers reach the frame content, divider
 * line, year, month and week pagers without repeated lookups. inflate adds the layout's contents
 * straight into the given parent and then binds that parent, so the parent itself becomes the root
 * that getRoot returns. bind looks up each required id in turn and stops at the first one that is
 * absent, throwing with its resource name. A binding therefore only exists with all five views
 * present.
 */
package com.haibin.calendarview.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.haibin.calendarview.MonthViewPager
import com.haibin.calendarview.R
import com.haibin.calendarview.WeekViewPager
import com.haibin.calendarview.YearViewPager

/**
 * Holds the view passed to bind plus one non-null reference per required child; the private
 * constructor means instances come only from bind.
 */
class CvLayoutCalendarViewBinding private constructor(
    private val rootView: View,
    val frameContent: FrameLayout,
    val line: View,
    val selectLayout: YearViewPager,
    val vpMonth: MonthViewPager,
    val vpWeek: WeekViewPager,
) : ViewBinding {
    override fun getRoot(): View {
        return rootView
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): CvLayoutCalendarViewBinding {
            // The two-argument inflate attaches the inflated views to parent, so the lookups in
            // bind search the parent's subtree.
            inflater.inflate(R.layout.cv_layout_calendar_view, parent)
            return bind(parent)
        }

        @JvmStatic
        fun bind(view: View): CvLayoutCalendarViewBinding {
            // Reused for each lookup so that the failure branch reports the id that was just
            // searched for.
            var id: Int

            id = R.id.frameContent
            val frameContent = view.findViewById<FrameLayout>(id)
            if (frameContent == null) {
                // getResourceName turns the numeric id into a readable resource name for the
                // exception message.
                val missingId = view.resources.getResourceName(id)
                throw NullPointerException("Missing required view with ID: ".plus(missingId))
            }

            id = R.id.line
            val line = view.findViewById<View>(id)
            if (line == null) {
                val missingId = view.resources.getResourceName(id)
                throw NullPointerException("Missing required view with ID: ".plus(missingId))
            }

            id = R.id.selectLayout
            val selectLayout = view.findViewById<YearViewPager>(id)
            if (selectLayout == null) {
                val missingId = view.resources.getResourceName(id)
                throw NullPointerException("Missing required view with ID: ".plus(missingId))
            }

            id = R.id.vp_month
            val vpMonth = view.findViewById<MonthViewPager>(id)
            if (vpMonth == null) {
                val missingId = view.resources.getResourceName(id)
                throw NullPointerException("Missing required view with ID: ".plus(missingId))
            }

            id = R.id.vp_week
            val vpWeek = view.findViewById<WeekViewPager>(id)
            if (vpWeek == null) {
                val missingId = view.resources.getResourceName(id)
                throw NullPointerException("Missing required view with ID: ".plus(missingId))
            }

            return CvLayoutCalendarViewBinding(
                view,
                frameContent,
                line,
                selectLayout,
                vpMonth,
                vpWeek,
            )
        }
    }
}
