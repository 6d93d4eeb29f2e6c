/*
 * Lists the TaskBean rows of scheduleModel.configState in the sort dialog. Each row has a drag
 * handle that starts an ItemTouchHelper drag on touch down. Each row also has a switch that writes
 * the bean's visible flag through ScheduleSortItemListener.
 */
package com.tortalix.mmcp.module.home.fragment

import android.annotation.SuppressLint
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

import com.tortalix.libbase.base.BaseRecyclerViewAdapter
import com.tortalix.libmmcpcommon.bean.TaskBean
import com.tortalix.mmcp.databinding.SortItemBinding

class ScheduleSortAdapter(
    private val fragment: ScheduleFragment,
) : BaseRecyclerViewAdapter<SortItemBinding>() {
    override fun getItemCount(): Int {
        // Until a successful load, successValue is null, so the list shows zero rows.
        return fragment.scheduleModel.configState.successValue?.size ?: 0
    }

    override fun bindView(adapterBinding: SortItemBinding, position: Int) {
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val binding = holder.itemView.tag as SortItemBinding

        // 拖动按钮点击拖动
        binding.sortButton.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                fragment.itemTouchHelper.startDrag(holder)
            }
            // Returning true consumes every touch on the handle.
            true
        }

        val bean: TaskBean = fragment.scheduleModel.configState.successValue!![position]
        binding.title.text = bean.taskGroupName
        // A visible value of "0" shows the switch as on, and any other value shows it as off.
        binding.isClose.isOpened = bean.visible == "0"
        // 关闭按钮
        binding.isClose.setOnStateChangedListener(ScheduleSortItemListener(bean))
    }
}
