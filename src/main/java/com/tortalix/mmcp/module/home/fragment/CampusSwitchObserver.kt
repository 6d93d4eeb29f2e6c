/*
 * Maps one string result state onto the fragment's UI: loading feedback while pending, then on
 * success a view refresh, an app event and a success toast, and an error toast on failure.
 */
package com.tortalix.mmcp.module.home.fragment

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.view.ToastManager

internal class CampusSwitchObserver(private val fragment: WorkPlatformFragment) {
  fun invoke(result: UiState.Data<String>): Unit {
    result
        .onLoading { fragment.autoLoading("\u9662\u533a\u5207\u6362\u4e2d\u00b7\u00b7\u00b7", it) }
        .onSuccess {
          fragment.setChannelTv()
          fragment.vBinding.refresh.h()
          fragment.postAppEvent("IS_SWITCH_CAMPUS")
          ToastManager.showToast(fragment, "\u9662\u533a\u5207\u6362\u6210\u529f!", ToastManager.ToastType.SUCCESS)
        }
        .onFail {
          // An empty error message falls back to a fixed text, so the toast is never blank.
          val msg = it.msg
          ToastManager.showToast(fragment,
              if (msg.length == 0) "\u670d\u52a1\u5f02\u5e38\uff0c\u8bf7\u8054\u7cfb\u6280\u672f\u652f\u6301" else msg)
        }
  }
}
