/*
 * Decides, from the app-init config result, whether the login screen first switches its base URL
 * to a hospital environment or goes straight to password login. A single entry is dispatched on
 * its state, several entries open a hospital picker, and null data, an empty list or a failed
 * request fall through to login. Switching goes through activity.urlInit. Declining a switch only
 * records IS_SWITCH_ENVIRONMENT in shared preferences and starts no login from here.
 */
package com.tortalix.mmcp.module.login.activity

import android.text.SpannableStringBuilder
import android.view.View
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libmmcpcommon.bean.AppInitConfig
import com.tortalix.libmmcpcommon.utils.buildSelectDialog

/**
 * Keeps the activity so the observer can reach its view model, view bindings and urlInit; it is
 * called as a function with each emitted state.
 */
internal class AppInitConfigObserver(
    private val activity: LoginActivity,
) {


    operator fun invoke(appInitConfig: UiState.Data<List<AppInitConfig>>) {
        appInitConfig
            .onSuccess { t ->
                if (t != null && t.size == 1) {

                    // State 2 switches without asking, state 0 asks first, and any other value
                    // logs in with the fields as they are.
                    when (t[0].state) {
                        2 -> {
                            activity.urlInit(t[0].baseUrl)
                        }
                        0 -> {
                            with(ToastManager) {
                                // The hospital name is the message body. Confirming switches to
                                // that entry's baseUrl; declining only stores the flag.
                                showSimpleAlertToast(activity, 
                                    "是否医院环境切换至？",
                                    SpannableStringBuilder(t[0].hospName.nullTOEmpty()),
                                    null,
                                    "否",
                                    null,
                                    { confirmed ->
                                        if (confirmed) {
                                            activity.urlInit(t[0].baseUrl)
                                        } else {
                                            SharePreferenceUtil.putSync("IS_SWITCH_ENVIRONMENT", true)
                                        }
                                    }
                                )
                            }
                        }
                        else -> {
                            // The third argument is whether codeTv is visible at the moment of the
                            // call, read from the screen rather than stored.
                            activity.loginViewModel.loginForPwd(
                                activity.vBinding.phoneTv.text.toString(),
                                activity.vBinding.pwdTv.text.toString(),
                                activity.vBinding.codeTv.visibility == View.VISIBLE
                            )
                        }
                    }
                } else if ((t?.size ?: 0) > 1) {
                    // Names are added in list order, one per entry, so the index the picker
                    // returns points back at the same element of t.
                    val hospitals = mutableListOf<String>()
                    t?.map {
                        hospitals.add(it.hospName.nullTOEmpty())
                    }
                    // t is non-null here because its size was over one. With three entries,
                    // picking index 2 switches to t[2].baseUrl; cancelling only stores the flag.
                    activity.buildSelectDialog(
                        "选择医院",
                        hospitals,
                        cancelClick = {
                            SharePreferenceUtil.putSync("IS_SWITCH_ENVIRONMENT", true)
                        },
                        positionClick = { index ->
                            activity.urlInit(t!![index].baseUrl)
                        })
                } else {
                    // Reached for null data or an empty list.
                    activity.loginViewModel.loginForPwd(
                        activity.vBinding.phoneTv.text.toString(),
                        activity.vBinding.pwdTv.text.toString(),
                        activity.vBinding.codeTv.visibility == View.VISIBLE
                    )
                }
            }
            .onFail {
                // A failed config request does not block login; the same credentials are sent.
                activity.loginViewModel.loginForPwd(
                    activity.vBinding.phoneTv.text.toString(),
                    activity.vBinding.pwdTv.text.toString(),
                    activity.vBinding.codeTv.visibility == View.VISIBLE
                )
            }
    }
}
