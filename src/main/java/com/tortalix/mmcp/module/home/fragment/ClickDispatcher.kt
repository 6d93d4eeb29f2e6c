/*
 * Routes clicks from many views through one listener class. The integer handlerId picks which
 * static handler runs, and target and argument are cast to the types that handler expects before
 * being passed along with the clicked view. If an id is paired with the wrong arguments, this
 * fails with a ClassCastException only when the view is clicked, not when the listener is built.
 */
package com.tortalix.mmcp.module.home.fragment

import androidx.recyclerview.widget.RecyclerView

/**
 * 共用的点击监听，按 handlerId 分发到各处的点击处理，target 与 argument 为其所需参数。
 */
class ClickDispatcher(
    val handlerId: Int,
    val target: Any?,
    val argument: Any?,
) : android.view.View.OnClickListener {
    /**
     * Any id outside 0 to 3, including negatives, falls through to the else branch.
     */
    override fun onClick(v: android.view.View?) {
        when (handlerId) {
            0 -> com.tortalix.mmcp.module.home.fragment.ScheduleFragment.ChildAdapter.loadChildTasks(target as com.tortalix.mmcp.module.home.fragment.ScheduleFragment, argument as com.tortalix.libmmcpcommon.bean.ChildData, v)
            1 -> com.tortalix.mmcp.module.home.fragment.AddressListFragment.AddressAdapter.onItemCallClick(target as kotlin.jvm.internal.u_2, argument as com.tortalix.mmcp.module.home.fragment.AddressListFragment, v)
            2 -> com.tortalix.mmcp.module.home.fragment.MyFragment.requestStorePermission(target as com.tortalix.libbase.base.BaseActivity, argument as com.tortalix.mmcp.module.home.fragment.MyFragment, v)
            3 -> com.tortalix.mmcp.module.home.fragment.MyFragmentAdapter.onItemViewClick(target as com.tortalix.mmcp.module.home.fragment.MyFragment, argument as RecyclerView.ViewHolder, v)
            else -> com.tortalix.mmcp.module.home.fragment.OldWorkPlatFormFragment.WorkAdapter.onItemClick(target as com.tortalix.mmcp.module.home.fragment.OldWorkPlatFormFragment, argument as com.tortalix.libmmcpcommon.bean.App, v)
        }
    }
}
