/*
 * Handles each state of the update request for AgoraScreenFragment: loading toggles the fragment's
 * loading overlay with a fixed label, success sends the selected member's empId under EM_COMPEREID
 * and then leaves the channel, and failure shows a toast.
 */
package com.tortalix.mmcp.module.agora.fragment

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.view.ToastManager.showToast

class UpdateStateObserver (
   private val fragment:AgoraScreenFragment) : suspend (UiState.Data<String>) -> Unit {



   override suspend fun invoke(data: UiState.Data<String>) {
      data.onLoading {  showLoading(fragment,it)}
         .onSuccess{ sendCompereAndLeave(fragment,it)}
         .onFail {  showFailToast(fragment,it) }

   }
   companion object{

      private fun showLoading(fragment: AgoraScreenFragment, isLoading: Boolean) {
         fragment.autoLoading("指定中···",isLoading)
      }

      private fun sendCompereAndLeave(
         fragment: AgoraScreenFragment,
         result: String?) {
         fragment.run {
            // With no selected uid or no matching meeting bean, nothing is sent, but the channel
            // is still left.
            bottomDialogHelper.selectUid?.let {uid ->
               agoraModel.getMeetBeanFromEmpId(uid)?.empId?.let {
                  sendEmMessage(
                     mapOf(EM_COMPEREID to it)
                  )
               } }
            leaveChannel()

         }
      }

      private fun showFailToast(fragment: AgoraScreenFragment, fail: XResult.FAIL<String>) {

         fragment.run {
            val msg = fail.msg
            // An empty failure message falls back to a fixed retry text.
            showToast(msg.ifEmpty { "指定失败，稍后重试！" })
         }

      }


   }
}
