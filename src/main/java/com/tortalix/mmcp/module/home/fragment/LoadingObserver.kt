/*
 * Routes the loading states of a boolean result to the schedule fragment: loading, success and
 * completion each get their own dispatcher code. The companion functions then show or hide the
 * loading indicator, refresh the expanded child's height or rebuild the list, and act on the
 * refresh layout when loading completes.
 */
package com.tortalix.mmcp.module.home.fragment

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.state.XResult

class LoadingObserver(
    private val fragment: ScheduleFragment
) {
    fun onData(data: UiState.Data<Boolean>) {
        data
            .onLoading(ScheduleObserverDispatch(fragment, 3))
            .onSuccess(ScheduleObserverDispatch(fragment, 4))
            .onComplete(ScheduleObserverDispatch(fragment, 5))
    }

    companion object {
        fun showLoading(fragment: ScheduleFragment, autoLoading: Boolean) {
            // only the second parameter is passed, the first and third keep their defaults
            fragment.autoLoading(isLoading = autoLoading)
        }

        fun handleLoadingResult(fragment: ScheduleFragment, result: Boolean?) {
            // Only an explicit false takes the height-refresh branch; both true and null rebuild
            // the list.
            if (result == false) {
                fragment.refreshChildHeight(fragment.currentExpandItem)
            } else {
                fragment.setList()
            }
            // 完成刷新
            fragment.isRefreshMemorandum = false
        }

        fun finishRefresh(fragment: ScheduleFragment, result: XResult) {
            fragment.vBinding.smartRefresh.i()
        }
    }
}
