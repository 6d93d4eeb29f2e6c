/*
 * Reacts to a tab radio button being checked or unchecked for one task group. It toggles the tab
 * background and text size, and on check it requests that group's tasks for the selected date.
 */
package com.tortalix.mmcp.module.home.fragment

import android.view.View
import android.widget.CompoundButton
import com.tortalix.libbase.base.view.XRadioGroup
import com.tortalix.libmmcpcommon.bean.TaskFrame
import com.tortalix.mmcp.databinding.ScheduleTabLayoutBinding

class RadioButtonCheckListener(
    private val binding: ScheduleTabLayoutBinding,
    private val fragment: ScheduleFragment, private val task: TaskFrame
) : XRadioGroup.OnCheckChangeListener {

    override fun onCheckedChanged(isChecked: Boolean, radioButton: CompoundButton) {
        binding.radioBg.visibility = if (isChecked) View.VISIBLE else View.GONE
        if (isChecked) {
            fragment.vBinding.newMemorandum.visibility =
                if (task.taskGroupId == "-1") View.VISIBLE else View.GONE
            fragment.scheduleModel.getTaskType(task.taskGroupId, fragment.getSelectDate())
        }
        radioButton.textSize = if (isChecked) 18.toFloat() else 15.toFloat() //单位sp
    }
}
