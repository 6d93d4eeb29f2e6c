/*
 * Binds the date wheel picker layout: a LinearLayout root holding a label and a number wheel each
 * for day, month and year. Both inflate overloads build the layout and hand its root to bind. bind
 * finds all six children by id and throws on the first one missing, naming it. The one-argument
 * inflate gives a detached view, while the three-argument form lets the parent supply layout
 * parameters and attaches only when asked.
 */
package com.haibin.calendarview.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.haibin.calendarview.R
import com.tortalix.datepicker.widget.NumberWheelView

/**
 * Every field is non-null after construction because bind rejects a layout missing any of them.
 */
class WheelPickerDateBinding private constructor(
    private val rootView: LinearLayout,
    val wheelPickerDateDayLabel: TextView,
    val wheelPickerDateDayWheel: NumberWheelView,
    val wheelPickerDateMonthLabel: TextView,
    val wheelPickerDateMonthWheel: NumberWheelView,
    val wheelPickerDateYearLabel: TextView,
    val wheelPickerDateYearWheel: NumberWheelView,
) : ViewBinding {
    override fun getRoot(): LinearLayout {
        return rootView
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): WheelPickerDateBinding {
            // With no parent, the root's own layout attributes are not turned into layout
            // parameters, and the caller must attach the returned root itself.
            return inflate(inflater, null, false)
        }

        @JvmStatic
        fun inflate(
            inflater: LayoutInflater,
            parent: ViewGroup?,
            attachToParent: Boolean,
        ): WheelPickerDateBinding {
            // Inflating with attachToRoot false still uses parent to build the root's layout
            // parameters, and it returns the layout root rather than parent, which is what bind
            // needs.
            val root = inflater.inflate(R.layout.wheel_picker_date, parent, false)
            if (attachToParent) {
                // An attachToParent of true with a null parent throws NullPointerException here,
                // before any binding happens.
                parent!!.addView(root)
            }
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): WheelPickerDateBinding {
            // Reused per lookup so the error message names the id that failed.
            var id: Int

            id = R.id.wheel_picker_date_day_label
            val wheelPickerDateDayLabel = view.findViewById<TextView>(id)
            if (wheelPickerDateDayLabel == null) {
                val missingId = view.resources.getResourceName(id)
                throw NullPointerException("Missing required view with ID: ".plus(missingId))
            }

            id = R.id.wheel_picker_date_day_wheel
            val wheelPickerDateDayWheel = view.findViewById<NumberWheelView>(id)
            if (wheelPickerDateDayWheel == null) {
                val missingId = view.resources.getResourceName(id)
                throw NullPointerException("Missing required view with ID: ".plus(missingId))
            }

            id = R.id.wheel_picker_date_month_label
            val wheelPickerDateMonthLabel = view.findViewById<TextView>(id)
            if (wheelPickerDateMonthLabel == null) {
                val missingId = view.resources.getResourceName(id)
                throw NullPointerException("Missing required view with ID: ".plus(missingId))
            }

            id = R.id.wheel_picker_date_month_wheel
            val wheelPickerDateMonthWheel = view.findViewById<NumberWheelView>(id)
            if (wheelPickerDateMonthWheel == null) {
                val missingId = view.resources.getResourceName(id)
                throw NullPointerException("Missing required view with ID: ".plus(missingId))
            }

            id = R.id.wheel_picker_date_year_label
            val wheelPickerDateYearLabel = view.findViewById<TextView>(id)
            if (wheelPickerDateYearLabel == null) {
                val missingId = view.resources.getResourceName(id)
                throw NullPointerException("Missing required view with ID: ".plus(missingId))
            }

            id = R.id.wheel_picker_date_year_wheel
            val wheelPickerDateYearWheel = view.findViewById<NumberWheelView>(id)
            if (wheelPickerDateYearWheel == null) {
                val missingId = view.resources.getResourceName(id)
                throw NullPointerException("Missing required view with ID: ".plus(missingId))
            }

            return WheelPickerDateBinding(
                view as LinearLayout,
                wheelPickerDateDayLabel,
                wheelPickerDateDayWheel,
                wheelPickerDateMonthLabel,
                wheelPickerDateMonthWheel,
                wheelPickerDateYearLabel,
                wheelPickerDateYearWheel,
            )
        }
    }
}
