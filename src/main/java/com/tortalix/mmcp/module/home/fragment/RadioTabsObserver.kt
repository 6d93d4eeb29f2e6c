/*
 * Handles a successful list of task groups through a dispatcher with code 1, and its companion
 * then rebuilds the fragment's radio tabs.
 */
package com.tortalix.mmcp.module.home.fragment

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libmmcpcommon.bean.TaskFrame

class RadioTabsObserver(
    private val fragment: ScheduleFragment
) {
    fun onData(data: UiState.Data<List<TaskFrame>>) {
        data.onSuccess(ScheduleObserverDispatch(fragment, 1))
    }

    companion object {
        // Radiobutton数据加载完成后执行UI刷新
        fun refreshRadioTabs(fragment: ScheduleFragment, list: List<TaskFrame>) {
            fragment.setRadioTab()
        }
    }
}
