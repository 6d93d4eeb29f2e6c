/*
 * A view model that sends vitals, voice-recording and meeting requests through the repository and
 * reports their outcomes on UiState holders. Each request goes through requestApi, and its
 * callback posts the result to the matching state. Meeting start and stop mark their state as
 * loading first, and stop ignores calls made while its state is still loading.
 */
package com.tortalix.mmcp.module.home.model

import androidx.lifecycle.viewModelScope
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.state.isSuccessful
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.repository.AppRepository
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WinTalkModel(private val repository: AppRepository) : IViewModel() {

    val stopMeetingState = UiState<String>()
    val startMeetingState = UiState<String>()
    val voiceSaveState = UiState<String>()
    val versionState = UiState<String>()

    fun deleteVitals(
        nurseCollectId: String
    ) {
        val inputParams = mapOf(
            "nurseCollectId" to nurseCollectId
        )
        // The outcome is not posted anywhere; the request outlives the screen.
        requestApi<String>({ repository.vitalDelete(inputParams.toJson()) }, true, true) {}
    }

    // Empty when there is no work info or org id.
    val orgId: String get() = repository.workInfo?.data?.workingRegionOrgId ?: ""
    /**
     * Empty when the employee or its group org id is missing.
     */
    val groupOrgId: String get() = repository.workInfo?.data?.employee?.groupOrgId ?: ""

    fun onSave(file: File?, duration: String, data: String, nurId: String) {
        // A null file posts a failure and sends no request.
        if (file == null) {
            voiceSaveState.postFail("录音文件异常")
            return
        }
        val params = mapOf(
            "duration" to duration,
            "durationList" to data,
            "empId" to repository.workInfo?.data?.employee?.empId.nullTOEmpty(),
            "nurseCollectId" to nurId
        )
        // The result is posted whether it succeeded or failed.
        requestApi<String>({ repository.voiceSave(params, file) }, true, false) { voiceSaveState.post(it) }
    }

    fun startMeeting(params: Map<String, Any?>, isCloud: Boolean) {
        startMeetingState.startLoading()
        requestApi<String>({ repository.saveMeeting(params.toJson(), isCloud) }, true, false) {
            // Any non-success result is forwarded to observers unchanged.
            if (!it.isSuccessful()) return@requestApi startMeetingState.post(it)
            // Only data holding "meetingId" counts as a started meeting.
            val result = (it as XResult.SUCCESS).data.nullTOEmpty().toJsonObject()
            // For example, data {"meetingId":"m1"} posts success with "m1", while data without
            // that key posts a failure.
            if (result.has("meetingId")) startMeetingState.postSuccess(result.get("meetingId").asString)
            else startMeetingState.postFail("数据异常")
        }
    }

    fun stopMeeting(meetingId: String, isCloud: Boolean) {
        // Stops a second stop request from being sent while one is already loading.
        if (stopMeetingState.isLoading) return
        stopMeetingState.startLoading()
        requestApi<String>({ repository.stopMeeting(mapOf("meetingId" to meetingId).toJson(), isCloud) }, true, false) {
            stopMeetingState.post(it)
        }
    }

    fun updateCheck() {
        viewModelScope.launch {
            // No request is made: the state receives "true" one second after the call.
            delay(1000)
            versionState.postSuccess("true")
        }
    }
}
