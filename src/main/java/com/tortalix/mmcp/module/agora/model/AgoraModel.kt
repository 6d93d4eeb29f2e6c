/*
 * Holds the state of a meeting screen. getMeetingConfig loads the logged-in employee's meeting
 * config into meetingConfig, and most lookups read its successValue, so they give null or empty
 * until a load succeeds. Employee, IM and account details come straight from appRepository.
 * updateCompere and uploadEvent send JSON bodies built from the loaded config and post the results
 * to updateState, so getMeetingConfig has to run first.
 */
package com.tortalix.mmcp.module.agora.model

import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpapi.api.viewmodel.appRequestScope
import com.tortalix.libmmcpcommon.bean.EaseMob
import com.tortalix.libmmcpcommon.bean.MeetingConfig
import com.tortalix.libmmcpcommon.bean.MeetingEmpId
import com.tortalix.libmmcpcommon.bean.MeetingParams
import com.tortalix.libmmcpcommon.repository.AppRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AgoraModel(private val appRepository: AppRepository) : IViewModel() {

    /**
     * Each participant lookup below uses findLast on this config's meetingEmpIdList, so when an id
     * appears in more than one entry, the last entry wins.
     */
    val meetingConfig: UiState<MeetingConfig> = UiState()
    /**
     * Shared by updateCompere and uploadEvent, so an observer cannot tell from the value alone
     * which request produced it.
     */
    val updateState: UiState<String> = UiState()

    /**
     * Set only in getMeetingConfig, so reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var meetingParams: MeetingParams

    fun formatBaseUrl(url: String): String = appRepository.formatUrl(url)

    /**
     * 获取IM的信息
     */
    fun getIMInfo(): EaseMob? = appRepository.workInfo?.data?.properties?.easemob

    /**
     * 获取当前登录对象的工号
     */
    fun getEmpId(): String? = appRepository.workInfo?.data?.employee?.empId

    /**
     * 获取当前登录对象的姓名
     */
    fun getEmpName(): String? = appRepository.workInfo?.data?.employee?.empName

    /**
     * 获取当前登录对象的AccountId
     */
    fun getAccountId(): String? = appRepository.currentAccount?.accountId


    /**
     * 获取当前持有人的ID
     */
    fun getHoldCompereId(): String = meetingConfig.successValue?.compereEmpId.nullTOEmpty()

    /**
     * 是否是持有人
     */
    fun isMyHold(): Boolean = getHoldCompereId() == getEmpId()

    /**
     * 获取最新的会议人员相关id信息
     */
    fun getCurrentMeetBean(): MeetingEmpId? =
        meetingConfig.successValue?.meetingEmpIdList?.findLast { it.empId == getEmpId() }

    /**
     * 通过工号获取相关信息
     */
    fun getMeetBeanFromEmpId(uid: String): MeetingEmpId? =
        meetingConfig.successValue?.meetingEmpIdList?.findLast { it.empId == uid }

    /**
     * 通过agora的id来获取相关信息
     */
    fun getMeetBeanFromUid(uid: Int): MeetingEmpId? =
        meetingConfig.successValue?.meetingEmpIdList?.findLast { it.agoraUId == uid }

    /**
     * 通过IM的ID获取相关信息
     */
    fun getMeetBeanFromImId(uid: String): MeetingEmpId? =
        meetingConfig.successValue?.meetingEmpIdList?.findLast { it.imUId == uid }


    /**
     * 获取白板的URL地址
     */
    fun getWhiteBoardUrl(): String {
        val whiteBoardUrl: String =
            appRepository.workInfo?.data?.properties?.h5Config?.whiteBoard.nullTOEmpty()
        // An empty or missing whiteBoard setting falls back to this relative page path.
        return whiteBoardUrl.takeIf { it.isNotEmpty() } ?: "/html/components/boardH5.html#/"
    }


    fun updateCompere(compereEmpId: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // If no config has loaded yet, meetingId goes into the map as null.
            val data = mapOf("meetingId" to meetingConfig.successValue?.meetingId, "compereEmpId" to compereEmpId).toJson()
            requestApi<String>({ appRepository.updateCompere(data) }, true, false) { updateState.post(it) }
        }
    }

    /**
     * 上报事件
     */
    fun uploadEvent(eventName: String) {
        // Unlike the other requests, this one runs in appRequestScope rather than viewModelScope.
        appRequestScope.launch {
            val data = mapOf<String, Any?>(
                "meetingId" to meetingConfig.successValue?.meetingId,
                "eventName" to eventName,
                "eventData" to JsonObject().apply {
                    addProperty("empId", getEmpId())
                    addProperty("bizType", meetingConfig.successValue?.bizType)
                    addProperty("bizId", meetingConfig.successValue?.bizId)
                }
            ).toJson()
            requestApi<String>({ appRepository.uploadEvent(data) }, true, true) { updateState.post(it) }
        }
    }

    /**
     * 更新主持人的信息
     */
    fun updateCompereId(id: String) {
        // Edits the loaded config in place without a request, so getHoldCompereId and isMyHold
        // change at once. It does nothing if no config has loaded.
        meetingConfig.successValue?.compereEmpId = id
    }


    /**
     * 获取会议的详细的信息
     */
    fun getMeetingConfig(meetRequest: MeetingParams) {
        // Stored before the checks below, so meetingParams is set even when the request is
        // skipped.
        meetingParams = meetRequest
        // Without work info, the method returns without loading and without changing
        // meetingConfig's state.
        val data = appRepository.workInfo?.data ?: return
        val requestParam = mapOf(
            "empId" to data.employee.empId,
            "meetingId" to meetingParams.meetingId
        ).toJson() ?: return
        // Marks meetingConfig as loading before the IO request starts, so observers see loading
        // before the result is posted.
        meetingConfig.startLoading()
        viewModelScope.launch(Dispatchers.IO) {
            requestApi<MeetingConfig>({ appRepository.getMeetingConfig(requestParam) }, true, false) { meetingConfig.post(it) }
        }
    }
}
