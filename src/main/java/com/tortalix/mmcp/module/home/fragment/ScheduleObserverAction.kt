/*
 * Handles a loaded task list for the sort dialog. On success it refreshes the fragment's
 * sortAdapter and shows sortDialog, and on failure it toasts the failure message.
 */
package com.tortalix.mmcp.module.home.fragment

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libmmcpcommon.bean.TaskBean

class ScheduleObserverAction(private val fragment: ScheduleFragment) {

    suspend operator fun invoke(result: UiState.Data<MutableList<TaskBean>>) {
        result
            .onSuccess(::showSortDialog)
            .onFail(::showFailToast)
    }

    private fun showSortDialog(list: MutableList<TaskBean>) {
        fragment.sortAdapter.notifyDataSetChanged()
        fragment.sortDialog.show()
    }

    private fun showFailToast(fail: XResult.FAIL) {
        // showToast is an extension from ToastManager, so the with block brings it into scope for
        // the fragment.
        with(ToastManager) {
            fragment.showToast(fail.msg)
        }
    }
}
