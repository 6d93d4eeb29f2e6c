/*
 * Lets the user drag rows of the fragment's sort list up or down, reordering the model's config
 * list in step with the adapter. Swiping is off, and drags must be started elsewhere because
 * long-press drag is disabled. A dragged row is highlighted, and clearView sets it back to white.
 */
package com.tortalix.mmcp.module.home.fragment

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.tortalix.libbase.base.util.getXColor
import com.tortalix.mmcp.R
import java.util.Collections

class ScheduleTouchCallback(
    private val fragment: ScheduleFragment
) : ItemTouchHelper.Callback() {

    @Suppress("UNCHECKED_CAST")
    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ): Boolean {

        val fromPosition: Int = viewHolder.bindingAdapterPosition
        val toPosition: Int = target.bindingAdapterPosition
        // Swapping neighbours one step at a time moves the item while shifting the rows in
        // between; for example, a move from 1 to 3 swaps (1,2) and then (2,3).
        val data = fragment.scheduleModel.configState.successValue
        data?.let {
            if (fromPosition < toPosition) {
                for (i in fromPosition until toPosition) {
                    Collections.swap(data, i, i + 1)
                }
            } else {
                for (i in fromPosition downTo toPosition + 1) {
                    Collections.swap(data, i, i - 1)
                }
            }
        }

        // Returning true tells ItemTouchHelper the move was accepted, so it keeps calling onMove
        // as the drag continues.
        fragment.sortAdapter.notifyItemMoved(fromPosition, toPosition)

        return true

    }

    override fun isLongPressDragEnabled(): Boolean {
        return false
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

    }

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = ItemTouchHelper.UP or ItemTouchHelper.DOWN
        val swipeFlags = 0
        return makeMovementFlags(dragFlags, swipeFlags)
    }

    override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
        // Any non-idle state gets the highlight, whether drag or swipe.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            // The context!! throws if the fragment is detached during the drag.
            viewHolder?.itemView?.setBackgroundColor(fragment.context!!.getXColor(R.color.cl_edeffe))
        }
    }

    override fun clearView(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
    ) {
        super.clearView(recyclerView, viewHolder)
        viewHolder.itemView.setBackgroundColor(fragment.context!!.getXColor(R.color.white))
    }
}
