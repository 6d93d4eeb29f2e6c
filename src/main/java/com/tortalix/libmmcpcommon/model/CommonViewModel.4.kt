/*
 * Exposes state from AppRepository's work info to screens and runs the network actions: update
 * checks, QR confirmation, campus switching and file downloads. Each action launches requestApi on
 * the IO dispatcher and publishes the result into one of the UiState fields that callers observe.
 * While a download runs, its progress reaches processState through the onDownloadProcess override,
 * under a listener keyed by the formatted URL. The getters read repository.workInfo on every
 * access, so they follow the latest setWorkInfo call.
 */
package com.tortalix.libmmcpcommon.model

import androidx.lifecycle.viewModelScope
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libjsbridge.model.ISpeechDialogModel
import com.tortalix.libmmcpapi.api.bean.ProcessInfo
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.intetcepter.addProcessListener
import com.tortalix.libmmcpapi.api.intetcepter.removeProcessListener
import com.tortalix.libmmcpcommon.bean.RegionOrg
import com.tortalix.libmmcpcommon.bean.UpdateBean
import com.tortalix.libmmcpcommon.bean.WorkInfo
import com.tortalix.libmmcpcommon.repository.AppRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class CommonViewModel(val repository: AppRepository) : ISpeechDialogModel(repository) {
    val updateState: UiState<UpdateBean> = UiState()

    //下载文件的时候做一个流程处理
    val processState: UiState<ProcessInfo> = UiState()

    //切换校区
    val switchCampusState: UiState<String> = UiState()

    val stateConfirm: UiState<String> = UiState()

    //版本更新，云版本走单独的逻辑
    fun checkUpdate(){
        // Cloud deployments take update data from the work info already loaded, instead of sending
        // a request.
        if (repository.isCloudBaseUrl()){
            checkCloudUpdate()
        } else viewModelScope.launch(Dispatchers.IO) {
            // With no mobile number on record, the check is sent with an empty string.
            requestApi<UpdateBean>({
                repository.checkUpdate(repository.workInfo?.data?.employee?.empMobileNo ?: "")
            }, true, false) { result -> updateState.post(result) }
        }
    }

    //云版本获取更新
    fun checkCloudUpdate(){
        repository.workInfo?.data?.releaseVersions ?.let { list ->
            list.lastOrNull {it?.platform.nullTOEmpty().equals("android", ignoreCase = true)}?.let {
                it.url = it.packageUri.nullTOEmpty()
                // Any isForce other than "0" marks the update required, including null: "1" gives
                // true, null gives true, and only "0" gives false.
                it.required = it.isForce != "0"
                it.desc = it.releaseInfo.nullTOEmpty()
                updateState.postSuccess(it)
            }
        }
    }

    //下载进度
     override fun onDownloadProcess(process: Long, url: String) {
        super.onDownloadProcess(process, url)
        // Runs the base handling first, then forwards each progress value with its URL to
        // processState as a progress post.
        processState.postProcess(ProcessInfo(false, true, url = url, process = process))
    }

    fun appList() = repository.appListConfig

    val timeList get() = repository.getTimeList()

    fun isPushFree() = repository.workInfo?.data?.properties?.isPushFree == true

    fun isFaceRegistered() = repository.workInfo?.data?.properties?.isFaceRegistered == true

    //是否需要显示ai语音助手
    fun isAi() = repository.workInfo?.data?.properties?.enableSpeechCmd == true

    val workInfoString get() = repository.workInfo?.rawData

    val account get() = repository.account

    val employeeInfo get() = repository.workInfo?.data?.employee

    fun getH5Config() = repository.workInfo?.data?.properties?.h5Config

    //获取首页的H5页面
    val homeUrl get() = formatUrl(repository.workInfo?.data?.properties?.homeUrl.nullTOEmpty())

    fun formatUrl(url: String?, isCloud: Boolean = false) = repository.formatUrl(url, isCloud)


    /**
     * Falls back to an empty list until work info is loaded.
     */
    val regionOrg get() = repository.workInfo?.data?.regionOrgList ?: emptyList()

    /**
     * Matches workingRegionOrgId against the list. The result is null when work info is missing or
     * no org has that id.
     */
    val currentRegionOrg: RegionOrg? get() {
        return repository.workInfo?.data?.let { data ->
            data.regionOrgList.firstOrNull {it.orgId == data.workingRegionOrgId}
        }
    }

    val waterMark get() = repository.waterMark

    //扫码确认
    fun qrcodeConfirm(qrcode: String) {
        // Loading is set on the calling thread before the request is launched, so observers see it
        // before any result.
        stateConfirm.startLoading()
        viewModelScope.launch(Dispatchers.IO) {
            requestApi<String>({ repository.qrCodeConfirm(mapOf("qrCode" to qrcode).toJson()) }, true, false) { result ->
                stateConfirm.post(result)
            }
        }
    }



    //切换校区
    fun switchCampus(orgId : String) {
        switchCampusState.startLoading()
        viewModelScope.launch(Dispatchers.IO) {
            requestApi<WorkInfo>({ repository.switchCampus(mapOf("regionOrgId" to orgId).toJson()) }, true, false) { result ->
                when (result) {
                    // Every success is handed to setWorkInfo before the campus name is posted.
                    is XResult.SUCCESS -> {
                        repository.setWorkInfo(result)
                        // The name is looked up in the returned list, not the old one. If the new
                        // data lacks that org, an empty string is posted.
                        switchCampusState.postSuccess(result.data?.regionOrgList?.firstOrNull { it.orgId == orgId }?.orgName.orEmpty())
                    }
                    is XResult.FAIL -> switchCampusState.postFail(result.msg)
                }
            }
        }
    }

    //员工档案是否以独立tab显示
    fun isProfileTabDisplay(): Boolean {
        return repository.workInfo?.data?.properties?.empProfileTabDisplay == true
    }

    //员工档案是否部分显示
    fun isProfilePartDisplay(): Boolean {
        return repository.workInfo?.data?.properties?.empProfilePartDisplay == true
    }

    //是否需要显示schedule的web菜单
    fun isScheduleWeb(): Boolean {
        return repository.workInfo?.data?.properties?.isScheduleWeb == true
    }

    //下载文件，通过拦截器监听进度
    fun downLoadFile(url: String?, filePath: String) {
        // A null or empty URL posts a ProcessInfo at once, with no request and no listener.
        if (url.isNullOrEmpty()) {
            processState.postSuccess(ProcessInfo(false, false, false, true))
            return
        }
        val newUrl = formatUrl(url)
        // The listener is added under the same formatted URL that the callback later removes, so
        // the two calls stay paired.
        addProcessListener(newUrl)
        processState.startLoading()
        val file = File(filePath)
        viewModelScope.launch(Dispatchers.IO) {
            requestApi<File>({ repository.downloadFile(newUrl) }, true, false, file) { result ->
                removeProcessListener(newUrl)
                when (result) {
                    is XResult.FAIL -> processState.postSuccess(ProcessInfo(isError = true))
                    is XResult.SUCCESS -> if (result.data != null) processState.postSuccess(ProcessInfo(isSuccess = true))
                }
            }
        }
    }
}
