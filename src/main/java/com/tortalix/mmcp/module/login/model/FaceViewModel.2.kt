/*
 * Holds one UiState per face operation and starts login, photo-list loading and registration in
 * viewModelScope on the IO dispatcher, passing itself as both model and target view model.
 * faceDeleteState is posted by DeleteFaceRequest, which reaches appRepository through its internal
 * visibility.
 */
package com.tortalix.mmcp.module.login.model

import androidx.lifecycle.viewModelScope
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libmmcpcommon.model.CloudViewModel
import com.tortalix.libmmcpcommon.repository.AppRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FaceViewModel(internal val appRepository: AppRepository) : CloudViewModel(appRepository) {
    val faceLoginState = UiState<String?>()
    val faceRegisterState= UiState<String?>()
    val faceDeleteState= UiState<String?>()
    val facePhotoListState= UiState<List<String>>()
     fun faceLogin(faceImageBase64: String){
        viewModelScope.launch(Dispatchers.IO){
            requestFaceLogin(this@FaceViewModel, true, null, this@FaceViewModel, faceImageBase64)
        }
    }
     fun getFacePhotoList(){
        // Loading is signalled before the coroutine starts, and only for the photo list.
        facePhotoListState.startLoading()
        viewModelScope.launch(Dispatchers.IO){
            faceViewModelGetFacePhotoListRequest(this@FaceViewModel, true, null)
        }
    }
    fun registerFace(faceImageBase64: String){
        viewModelScope.launch(Dispatchers.IO){
            registerFaceRequest(this@FaceViewModel, true, null, faceImageBase64)
        }
    }
}
