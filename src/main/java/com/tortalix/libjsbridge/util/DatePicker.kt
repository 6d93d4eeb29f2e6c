package com.tortalix.libjsbridge.util

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import app.date.SimpleDate
import cn.ixsatro.bottomdialog.BottomDialog
import cn.ixsatro.bottomdialog.interfaces.ContentBuilder
import com.tortalix.libbase.base.Tuple2
import com.tortalix.libbase.base.view.WaterMarkLinearLayout
import com.tortalix.libjsbridge.databinding.LayoutDatePickerBinding

/**
 * A bottom dialog of date/time wheels. [type] 1: hour and minute; 3: date and time; 4: date
 * (the default). The date wheels start in [startYear] unless [range] is given. Submit hands
 * year, month, day, hour, minute, second and the picked option (null here) to [onDateSelected].
 * [onBind] runs on every show, [onDismiss] on every close.
 */
fun Activity.initPicker(
    waterMark: String?,
    startYear: Int = SimpleDate.today().year - 10,
    onDateSelected: (Int, Int, Int, Int, Int, Int, String?) -> Unit,
    type: Int = 4,
    range: Tuple2<SimpleDate, SimpleDate>? = null,
    onBind: ((LayoutDatePickerBinding) -> Unit)? = null,
    onDismiss: (() -> Unit)? = null
): BottomDialog {
    val binding = LayoutDatePickerBinding.inflate(layoutInflater)
    binding.wheelPicker.setRange(
        range?.first ?: SimpleDate().apply { year = startYear; month = 1; day = 1 },
        range?.second ?: SimpleDate().apply { year = SimpleDate.today().year + 10; month = 12; day = 31 }
    )
    binding.wheelPicker.visibility = if (type == 1) View.GONE else View.VISIBLE
    binding.wheelTimePicker.visibility = if (type == 1 || type == 3) View.VISIBLE else View.GONE
    binding.wheelOptionPicker.visibility = View.GONE
    val dialog = BottomDialog.builder(this, false) {
        setExpandable(false)
        content(object : ContentBuilder() {
            override fun getLayoutRes(): Any = binding.root

            override fun init(view: View) {
                binding.cancel.setOnClickListener { dialog.dismiss() }
                binding.submit.setOnClickListener {
                    binding.wheelPicker.run {
                        binding.wheelTimePicker.run {
                            onDateSelected(selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute, selectedSecond, null)
                        }
                    }
                    dialog.dismiss()
                }
            }

            override fun updateContent(type: Int, data: Any?) {}
        })
        setTopBackGround(WaterMarkLinearLayout(context).apply { setWaterMark(waterMark, context) })
    }
    dialog.setOnShowListener { onBind?.invoke(binding) }
    dialog.setOnDismissListener { onDismiss?.invoke() }
    return dialog
}

fun Fragment.initPicker(
    waterMark: String?,
    startYear: Int = SimpleDate.today().year - 10,
    onDateSelected: (Int, Int, Int, Int, Int, Int, String?) -> Unit,
    type: Int = 4,
    range: Tuple2<SimpleDate, SimpleDate>? = null,
    onBind: ((LayoutDatePickerBinding) -> Unit)? = null,
    onDismiss: (() -> Unit)? = null
) = requireActivity().initPicker(waterMark, startYear, onDateSelected, type, range, onBind, onDismiss)
