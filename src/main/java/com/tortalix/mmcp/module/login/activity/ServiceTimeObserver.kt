/*
 * Shows the soft button once the service-time result reports completion; the Long value itself is
 * not read.
 */
package com.tortalix.mmcp.module.login.activity

import com.tortalix.libbase.base.state.UiState

internal class ServiceTimeObserver(
    private val activity: LoginActivity,
) {


    operator fun invoke(result: UiState.Data<Long>) {
        result.onComplete {
            activity.showSoftButton()
        }
    }
}
