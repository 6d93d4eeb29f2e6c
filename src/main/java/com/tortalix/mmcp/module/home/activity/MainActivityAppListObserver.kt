/*
 * After a successful app-list load, gives the speech dialog the non-empty app ids as its role ids.
 */
package com.tortalix.mmcp.module.home.activity

import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libmmcpcommon.bean.App

fun MainActivity.observeAppList(result: UiState.Data<List<App>>) = result.onSuccess {
        it?.let { list ->
            speechComponentsDialog.speechRoleIds = list.map {
                // Ids go through nullTOEmpty, and any empty results are then filtered out.
                it.appId.nullTOEmpty()
            }.filter { it.isNotEmpty() }
        }
    }
