package com.tortalix.mmcp.module.home.model

import android.net.Uri
import com.google.gson.Gson
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.util.DateRegex
import com.tortalix.libbase.base.util.dateToString
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.MemorandumData
import com.tortalix.libmmcpcommon.repository.AppRepository

class MemorandumModel(val appRepository: AppRepository) : IViewModel() {
  /**
   * Built once on first access, so createdAt and modifiedAt both keep that first moment for every
   * later save; createdBy is null when no account is set.
   */
  val memorandumRequest: MemorandumData by lazy {
    val date = dateToString(System.currentTimeMillis(), DateRegex.dateRegex1)
    MemorandumData(createdAt = date,
        createdBy = appRepository.account?.accountId,
        modifiedAt = date,
    )
  }

  val saveState = UiState<String>()
  val memorandumDetailState = UiState<MemorandumData>()

  val photoList = ArrayList<Uri>()

  val recordList = ArrayList<String>()

  fun getMemorandumDetail(id: String) {
    requestApi<MemorandumData>({ appRepository.getMemorandumDetail(toJson(mapOf("memoId" to id))) }, true, false) {
      memorandumDetailState.post(it)
    }
  }

  /** Saves memorandumRequest, the instance built on first access. */
  fun saveMemorandum() {
    saveState.startLoading()
    requestApi<String>({ appRepository.saveMemorandum(Gson().toJson(memorandumRequest)) }, true, false) {
      saveState.post(it)
    }
  }
}
