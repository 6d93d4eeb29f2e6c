/*
 * Shows the role's apps from the activity's shared MainTabViewModel in a four-column grid, diffed
 * with AppDiffCallback. Pull to refresh forces a reload of the app list, and each completed load
 * stops the refresh spinner. Cloud app results are handed to OldWorkPlatFormCloudAppObserver.
 */
package com.tortalix.mmcp.module.home.fragment

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import com.tortalix.libbase.base.BaseFragment
import com.tortalix.libmmcpcommon.bean.App
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.mmcp.databinding.FragmentOldWorkplatformBinding
import com.tortalix.mmcp.module.home.activity.FragmentPo
import com.tortalix.mmcp.module.home.model.MainTabViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * The old workbench: the role's apps grouped under their group titles, with pull to refresh.
 * A tap opens the app (WorkAdapter.onItemClick).
 */
class OldWorkPlatFormFragment : BaseFragment<FragmentOldWorkplatformBinding>() {
    /**
     * Shared with the host activity, so the app list loaded there also feeds this page.
     */
    val mainViewModel by sharedViewModel<MainTabViewModel>()
    val commonViewModel by sharedViewModel<CommonViewModel>()
    private val workAdapter by lazy { WorkAdapter(this, AppDiffCallback()) }

    override fun bindView() {
        (activity as? FragmentPo)?.setChannelTv(vBinding.channelTv, true)
        vBinding.unComeRc.layoutManager = GridLayoutManager(requireContext(), 4)
        vBinding.unComeRc.adapter = workAdapter
        vBinding.refresh.setOnRefreshListener { mainViewModel.forceRefreshAppList() }
        // Asks for the workbench data as soon as the view is bound.
        mainViewModel.refreshWorkPlatData()
    }

    override fun observer() {
        mainViewModel.appListState.xCollect {
            // toList hands the adapter a new list instance, so the diff runs even when the view
            // model reuses its list. A null list clears the grid.
            it.onSuccess { list -> workAdapter.submitList(list?.toList()) }
            it.onComplete { vBinding.refresh.finishRefresh() }
        }
        mainViewModel.newCloudAppListState.xCollect { OldWorkPlatFormCloudAppObserver(this).invoke(it) }
    }

    /** Apps are the same when their id and group are; contents compare by equality. */
    class AppDiffCallback : DiffUtil.ItemCallback<App>() {
        /**
         * isTitle is part of the key, so a group title and an app with the same ids are never
         * taken for the same item.
         */
        override fun areItemsTheSame(oldItem: App, newItem: App): Boolean =
            oldItem.appId == newItem.appId && oldItem.appGroupId == newItem.appGroupId && oldItem.isTitle == newItem.isTitle

        override fun areContentsTheSame(oldItem: App, newItem: App): Boolean = oldItem == newItem
    }
}
