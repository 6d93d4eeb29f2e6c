/*
 * Queries hospitals and submits a cloud-user binding through AppRepository, posting each result to
 * its own UiState for observers.
 */
package com.tortalix.mmcp.module.home.model

import cn.ixsatro.bottomdialog.util.ObservableList
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.ExamineBean
import com.tortalix.libmmcpcommon.bean.HospList
import com.tortalix.libmmcpcommon.repository.AppRepository

class ExamineModel(private val repository: AppRepository) : IViewModel() {
    val hospList = ObservableList<String>()
    val hospListState = UiState<HospList>()
    val examineState = UiState<ExamineBean>()

    fun submitExamine(hospId: String, loginName: String, hisNo: String) {
               // userId is read from the current account; with no account set it is null in the
               // JSON.
               val json = mapOf("userId" to repository.account?.accountId, "hospId" to hospId, "loginName" to loginName, "hisNo" to hisNo).toJson()
               requestApi<ExamineBean>({ repository.bindCloudUser(json) }, true, false) { examineState.post(it) }
    }

    fun getHospList_2() {
            requestApi<HospList>({ repository.hospQuery() }, true, false) {
                (it as? XResult.SUCCESS)?.data?.list?.let { list ->
                    hospList.clear()
                    hospList.addAll(list.map { h -> h.hospName })
                }
                // Posted after hospList is refilled, for every result, success or not.
                hospListState.post(it)
            }
    }
}
