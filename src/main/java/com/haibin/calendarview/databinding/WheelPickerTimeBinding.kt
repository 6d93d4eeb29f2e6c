/*
 * Binds the time wheel picker layout: a LinearLayout root holding number wheels for hour, minute,
 * second and meridiem, with text labels for the first three only. inflate creates the root, using
 * parent for layout parameters and adding it only when attachToParent is true, then passes it to
 * bind. bind resolves the seven children in declaration order and throws on the first missing one,
 * naming its resource. Callers therefore never receive a binding with null views, and getRoot
 * hands back that same LinearLayout.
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
 * Seven child views, four wheels and three labels; the meridiem wheel has no label field of its
 * own.
 */
class WheelPickerTimeBinding private constructor(
    private val rootView: LinearLayout,
    val wheelPickerTimeHourLabel: TextView,
    val wheelPickerTimeHourWheel: NumberWheelView,
    val wheelPickerTimeMeridiemWheel: NumberWheelView,
    val wheelPickerTimeMinuteLabel: TextView,
    val wheelPickerTimeMinuteWheel: NumberWheelView,
    val wheelPickerTimeSecondLabel: TextView,
    val wheelPickerTimeSecondWheel: NumberWheelView,
) : ViewBinding {
    override fun getRoot(): LinearLayout {
        return rootView
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): WheelPickerTimeBinding {
            // Returns an unattached root with no parent-derived layout parameters; add it to a
            // container before it can be shown.
            return inflate(inflater, null, false)
        }

        @JvmStatic
        fun inflate(
            inflater: LayoutInflater,
            parent: ViewGroup?,
            attachToParent: Boolean,
        ): WheelPickerTimeBinding {
            // attachToRoot is false even when attachToParent is true, so inflate returns the
            // layout root itself and addView attaches it afterwards.
            val root = inflater.inflate(R.layout.wheel_picker_time, parent, false)
            if (attachToParent) {
                // Throws NullPointerException when attachToParent is true and parent is null.
                parent!!.addView(root)
            }
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): WheelPickerTimeBinding {
            var id: Int

            id = R.id.wheel_picker_time_hour_label
            val wheelPickerTimeHourLabel = view.findViewById<TextView>(id)
            if (wheelPickerTimeHourLabel == null) {
                val missingId = view.resources.getResourceName(id)
                throw NullPointerException("Missing required view with ID: ".plus(missingId))
            }

            id = R.id.wheel_picker_time_hour_wheel
            val wheelPickerTimeHourWheel = view.findViewById<NumberWheelView>(id)
            if (wheelPickerTimeHourWheel == null) {
                val missingId = view.resources.getResourceName(id)
                throw NullPointerException("Missing required view with ID: ".plus(missingId))
            }

            id = R.id.wheel_picker_time_meridiem_wheel
            // Looked up like the others even though no label accompanies it; if the layout lacks
            // this id, the whole binding fails.
            val wheelPickerTimeMeridiemWheel = view.findViewById<NumberWheelView>(id)
            if (wheelPickerTimeMeridiemWheel == null) {
                val missingId = view.resources.getResourceName(id)
                throw NullPointerException("Missing required view with ID: ".plus(missingId))
            }

            id = R.id.wheel_picker_time_minute_label
            val wheelPickerTimeMinuteLabel = view.findViewById<TextView>(id)
            if (wheelPickerTimeMinuteLabel == null) {
                val missingId = view.resources.getResourceName(id)
                throw NullPointerException("Missing required view with ID: ".plus(missingId))
            }

            id = R.id.wheel_picker_time_minute_wheel
            val wheelPickerTimeMinuteWheel = view.findViewById<NumberWheelView>(id)
            if (wheelPickerTimeMinuteWheel == null) {
                val missingId = view.resources.getResourceName(id)
                throw NullPointerException("Missing required view with ID: ".plus(missingId))
            }

            id = R.id.wheel_picker_time_second_label
            val wheelPickerTimeSecondLabel = view.findViewById<TextView>(id)
            if (wheelPickerTimeSecondLabel == null) {
                val missingId = view.resources.getResourceName(id)
                throw NullPointerException("Missing required view with ID: ".plus(missingId))
            }

            id = R.id.wheel_picker_time_second_wheel
            val wheelPickerTimeSecondWheel = view.findViewById<NumberWheelView>(id)
            if (wheelPickerTimeSecondWheel == null) {
                val missingId = view.resources.getResourceName(id)
                throw NullPointerException("Missing required view with ID: ".plus(missingId))
            }

            return WheelPickerTimeBinding(
                view as LinearLayout,
                wheelPickerTimeHourLabel,
                wheelPickerTimeHourWheel,
                wheelPickerTimeMeridiemWheel,
                wheelPickerTimeMinuteLabel,
                wheelPickerTimeMinuteWheel,
                wheelPickerTimeSecondLabel,
                wheelPickerTimeSecondWheel,
            )
        }
    }
}
