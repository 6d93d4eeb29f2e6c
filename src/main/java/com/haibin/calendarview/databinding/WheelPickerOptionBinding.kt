/*
 * Binds the single-option wheel picker layout: a LinearLayout root with one label and one wheel.
 * inflate builds the view and attaches it to parent only when attachToParent is true. bind then
 * looks up both children, throws with the id's resource name if either is absent, and casts the
 * root to LinearLayout.
 */
package com.haibin.calendarview.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.haibin.calendarview.R
import com.tortalix.datepicker.widget.WheelView

class WheelPickerOptionBinding private constructor(
    private val rootView: LinearLayout,
    val wheelPickerOptionLabel: TextView,
    val wheelPickerOptionWheel: WheelView,
) : ViewBinding {
    override fun getRoot(): LinearLayout {
        return rootView
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): WheelPickerOptionBinding {
            // Produces a detached root; the caller must add it to a parent before it can be shown.
            return inflate(inflater, null, false)
        }

        @JvmStatic
        fun inflate(
            inflater: LayoutInflater,
            parent: ViewGroup?,
            attachToParent: Boolean,
        ): WheelPickerOptionBinding {
            val root = inflater.inflate(R.layout.wheel_picker_option, parent, false)
            if (attachToParent) {
                // Requires parent to be non-null when attachToParent is true; otherwise this
                // throws NullPointerException.
                parent!!.addView(root)
            }
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): WheelPickerOptionBinding {
            var id: Int

            id = R.id.wheel_picker_option_label
            val wheelPickerOptionLabel = view.findViewById<TextView>(id)
            if (wheelPickerOptionLabel == null) {
                val missingId = view.resources.getResourceName(id)
                throw NullPointerException("Missing required view with ID: ".plus(missingId))
            }

            id = R.id.wheel_picker_option_wheel
            // Checked after the label, so when both are missing the error names the label.
            val wheelPickerOptionWheel = view.findViewById<WheelView>(id)
            if (wheelPickerOptionWheel == null) {
                val missingId = view.resources.getResourceName(id)
                throw NullPointerException("Missing required view with ID: ".plus(missingId))
            }

            return WheelPickerOptionBinding(
                view as LinearLayout,
                wheelPickerOptionLabel,
                wheelPickerOptionWheel,
            )
        }
    }
}
