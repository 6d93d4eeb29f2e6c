/*
 * On a successful app-list result, replaces the speech dialog's role IDs with the apps' IDs, then
 * logs how many were kept.
 */
package com.tortalix.mmcp.module.home.activity

import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libmmcpcommon.bean.App

internal fun MainNewActivity.observeAppList(result: UiState.Data<List<App>>) {
    result.onSuccess { apps ->
        apps?.updateSpeechRoles(this)
    }
}

private fun List<App>.updateSpeechRoles(activity: MainNewActivity) {
    // Only IDs that are non-empty after nullTOEmpty are kept, and the old list is replaced rather
    // than merged.
    activity.speechDialog.speechRoleIds = mapNotNull { it.appId.nullTOEmpty().takeIf { appId -> appId.isNotEmpty() } }
    XLog.d(
        "获取角色信息${activity.speechDialog.speechRoleIds.size}",
        LogTag.OTHER
    )
}
