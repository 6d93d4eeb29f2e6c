/*
 * On a successful string result, dispatched with code 0, this refreshes the channel label, clears
 * the model's whole cache and reloads the fragment's data.
 */
package com.tortalix.mmcp.module.home.fragment

import com.tortalix.libbase.base.state.UiState

class ReloadScheduleObserver(
    private val fragment: ScheduleFragment
) {
    fun onData(data: UiState.Data<String>) {
        data.onSuccess(ScheduleObserverDispatch(fragment, 0))
    }

    companion object {
        // 自动重新加载数据
        fun reloadSchedule(
            fragment: ScheduleFragment,
            s: String
        ) {
            // 更新当前频道tag
            fragment.setChannelTv()
            // Called with no argument, unlike the per-date clear in reloadAfterDelay.
            fragment.scheduleModel.clearCache()
            fragment.initData(false)
        }
    }
}
