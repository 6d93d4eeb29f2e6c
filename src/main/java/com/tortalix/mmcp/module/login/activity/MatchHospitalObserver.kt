/*
 * Offers to switch the login screen's base URL to a matched hospital. Failures, null data and a
 * background activity produce no dialog.
 */
package com.tortalix.mmcp.module.login.activity

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libjsbridge.bean.MatchHospitalBean
import com.tortalix.libjsbridge.util.showLocationConfigDialog

internal class MatchHospitalObserver(
    private val activity: LoginActivity,
) {

    operator fun invoke(result: UiState.Data<MatchHospitalBean>) {
        result.onSuccess { matchedHospital ->
            if (matchedHospital != null) {
                if (activity.isActivityInForeground) {
                    // Confirming calls urlInit with hospBaseUrl.
                    showLocationConfigDialog(activity, matchedHospital.hospName) {
                        activity.urlInit(matchedHospital.hospBaseUrl)
                    }
                }
            }
        }
    }


}
