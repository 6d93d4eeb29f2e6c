package com.tortalix.mmcp.module.login.model

import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpcommon.model.CloudViewModel
import com.tortalix.libmmcpcommon.repository.AppRepository

class FaceViewModel(internal val appRepository: AppRepository) : CloudViewModel(appRepository) {
    val faceLoginState = UiState<String?>()
    val faceRegisterState= UiState<String?>()
    val faceDeleteState= UiState<String?>()
    val facePhotoListState= UiState<List<String>>()
     fun faceLogin(faceImageBase64: String){
        // Runs on Dispatchers.IO in viewModelScope, so the request is cancelled when this view
        // model is cleared.
        requestApi<String?>({ appRepository.faceLogin(mapOf("faceImageBase64" to faceImageBase64).toJson()) }, true, false) { faceLoginState.post(it) }
    }
     fun getFacePhotoList(){
        // Set on the calling thread before the coroutine starts, so observers see loading before
        // any result arrives.
        facePhotoListState.startLoading()
        requestApi<List<String>>({ appRepository.getFaceList() }, true, false) { result ->
            // Paths become full urls; only the last photo is kept.
            facePhotoListState.post((result as? XResult.SUCCESS)?.let { ErrorType.SUCCESS.buildResult(it.data.orEmpty().map { url -> appRepository.formatUrl(url) }.takeLast(1)) } ?: result)
        }
    }
    fun registerFace(faceImageBase64: String){
        val json = mapOf("userName" to appRepository.account?.userName, "faceImageBase64" to faceImageBase64).toJson()
        requestApi<String?>({ appRepository.registerFace(json) }, true, false) { faceRegisterState.post(it) }
    }
}
