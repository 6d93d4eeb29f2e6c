/*
 * Shows the workbench in a four-column grid with two tabs, 我的应用 and 云应用. Selecting a tab or
 * toggling edit mode makes workAdapter rebuild its items. App list and app use results both go
 * through RefreshWorkObserver, and cloud apps go through CloudAppObserver. In edit mode the home
 * apps can be reordered by drag. Leaving edit mode saves the new order only when it changed, and
 * submitState reports how the save went.
 */
package com.tortalix.mmcp.module.home.fragment

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.tortalix.libbase.base.BaseFragment
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.mmcp.databinding.FragmentWorkPlatformBinding
import com.tortalix.mmcp.module.home.activity.FragmentPo
import com.tortalix.mmcp.module.home.model.MainTabViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The workbench: tab 0 holds the home apps (foldable) and the role's apps by group, tab 1 the
 * cloud apps. In edit mode the home apps are drag-sorted (WorkPlatformAdapter); 完成 saves a changed home list.
 */
class WorkPlatformFragment : BaseFragment<FragmentWorkPlatformBinding>() {
    val mainViewModel by sharedViewModel<MainTabViewModel>()
    val commonViewModel by sharedViewModel<CommonViewModel>()
    val workAdapter by lazy { WorkPlatformAdapter(this) }
    /**
     * getMovementFlags reads this each time a drag starts, so a toggle takes effect on the next
     * drag.
     */
    var isEdit = false

    /** Drags home apps among themselves (adapter positions 1..homeSize) while in edit mode. */
    val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.Callback() {
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int =
            makeMovementFlags(if (isEdit) ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT else 0, 0)

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val from = viewHolder.bindingAdapterPosition
            val to = target.bindingAdapterPosition
            // Both ends must lie inside 1..homeSize. For example, with homeSize 5, a move from 2
            // to 6 or from 0 to 3 is refused and the item stays put.
            if (from !in 1..workAdapter.homeSize() || to !in 1..workAdapter.homeSize()) return false
            // The data is swapped before notifyItemMoved, so the moved view and the adapter's list
            // stay in agreement.
            workAdapter.swapHomeList(from, to)
            workAdapter.notifyItemMoved(from, to)
            return true
        }

        // The swipe flags are 0, so nothing is ever swiped away.
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

        override fun isLongPressDragEnabled(): Boolean = false
    })

    override fun bindView() {
        (activity as? FragmentPo)?.setChannelTv(vBinding.channelTv, true)
        vBinding.tabLayout.addTab(vBinding.tabLayout.newTab().setText("我的应用"))
        vBinding.tabLayout.addTab(vBinding.tabLayout.newTab().setText("云应用"))
        vBinding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Tab changes only trigger updateData; the adapter decides which items to show.
            override fun onTabSelected(tab: TabLayout.Tab) = workAdapter.updateData()
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        vBinding.unComeRc.layoutManager = GridLayoutManager(requireContext(), 4)
        vBinding.unComeRc.adapter = workAdapter
        vBinding.edit.setOnClickListener {
            isEdit = !isEdit
            vBinding.edit.text = if (isEdit) "完成" else "编辑"
            // Runs only on the step from 完成 back to 编辑, and only if the home list changed. The
            // result arrives through submitState.
            if (!isEdit && workAdapter.isChangeHomeApp()) mainViewModel.saveUseApp(workAdapter.homeAppIdList())
            workAdapter.updateData()
        }
        vBinding.refresh.setOnRefreshListener { mainViewModel.forceRefreshAppList() }
        mainViewModel.refreshWorkPlatData()
        // Loads the home-app use list, which comes back through appUseState.
        mainViewModel.appUse()
    }

    override fun observer() {
        mainViewModel.appListState.xCollect {
            // Both app streams go through RefreshWorkObserver. Only appListState ends the
            // pull-to-refresh.
            RefreshWorkObserver(this).invoke(it)
            it.onComplete { vBinding.refresh.finishRefresh() }
        }
        mainViewModel.appUseState.xCollect { RefreshWorkObserver(this).invoke(it) }
        mainViewModel.newCloudAppListState.xCollect { CloudAppObserver(this).invoke(it) }
        mainViewModel.submitState.xCollect { SubmitObserver(this).invoke(it) }
    }
}
