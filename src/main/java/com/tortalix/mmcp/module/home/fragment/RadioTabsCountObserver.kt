/*
 * Handles a successful task-count list through a dispatcher with code 2, and its companion then
 * rebuilds the fragment's radio tabs.
 */
package com.tortalix.mmcp.module.home.fragment

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libmmcpcommon.bean.TaskCount

class RadioTabsCountObserver(
    private val fragment: ScheduleFragment
) {
    fun onData(data: UiState.Data<List<TaskCount>>) {
        data.onSuccess(ScheduleObserverDispatch(fragment, 2))
    }

    companion object {
        fun refreshRadioTabsCount(fragment: ScheduleFragment, list: List<TaskCount>) {
            fragment.setRadioTab()
        }
    }
}
