/*
 * Plugs the fragment's sortAdapter into the bottom dialog's list. After the base init runs, it
 * attaches the fragment's itemTouchHelper to recyclerView so rows can be dragged.
 */
package com.tortalix.mmcp.module.home.fragment

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.ixsatro.bottomdialog.builder.SimpleAdapter

class ScheduleSortDialogAdapter(
    private val fragment: ScheduleFragment,
) : SimpleAdapter() {

    override val adapter: RecyclerView.Adapter<*>
        get() = fragment.sortAdapter

    override fun init(view: View) {
        super.init(view)
        fragment.itemTouchHelper.attachToRecyclerView(recyclerView)
    }
}
