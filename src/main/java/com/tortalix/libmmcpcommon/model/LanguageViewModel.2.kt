/*
 * Manages the app's UI language. It loads the list of available languages, downloads a language
 * pack when the user switches language, and checks whether the current pack has a newer version.
 * Each of these three flows publishes its outcome through its own UiState. Network work runs on
 * viewModelScope with Dispatchers.IO and goes through repository calls wrapped in requestApiSync.
 * Packs are saved as `<code>.json` under filesDir/i18n, and a shared version.json maps each
 * language code to its saved version, which the update check compares with the remote version.
 */
package com.tortalix.libmmcpcommon.model

import androidx.lifecycle.viewModelScope
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libbase.base.util.toObject
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.LanguageItemDTO
import com.tortalix.libmmcpcommon.bean.QueryLastDataDTO
import com.tortalix.libmmcpcommon.bean.QueryLastItemDTO
import com.tortalix.libmmcpcommon.bean.QueryLastResultDTO
import com.tortalix.libmmcpcommon.bean.WebVersionVO
import com.tortalix.libmmcpcommon.repository.AppRepository
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class LanguageViewModel(private val repository: AppRepository) : IViewModel() {

    companion object {
        /**
         * Passed as the app code to queryLastVersion and twice to queryLast.
         */
        private const val APP_CODE = "winning-web-winex-my-allinone"
    }

    private val languageItemsState = UiState<List<LanguageItemDTO>>()
    private val switchState = UiState<String>()
    private val updateState = UiState<String>()

    fun getLanguageItemsState(): UiState<List<LanguageItemDTO>> = languageItemsState

    fun getSwitchState(): UiState<String> = switchState

    fun getUpdateState(): UiState<String> = updateState

    fun loadLanguageItems() {
        languageItemsState.startLoading()
        viewModelScope.launch(Dispatchers.IO) {
            val result = requestApiSync<List<LanguageItemDTO>> { repository.queryLanguageItems() }
            // A failed or empty list is a failed load.
            val items = (result as? XResult.SUCCESS)?.data
            if (items.isNullOrEmpty()) languageItemsState.postFail("获取语言列表失败") else languageItemsState.postSuccess(items)
        }
    }

    fun switchLanguage(languageCode: String) {
        // zh_CN switches at once, with no download and no loading state, and checkUpdateInternal
        // also skips it, so no pack is ever fetched for it.
        if (languageCode == "zh_CN") {
            TranslateUtil.switchLanguageCode(languageCode)
            switchState.postSuccess(languageCode)
            return
        }

        switchState.startLoading()
        viewModelScope.launch(Dispatchers.IO) {
            val result = queryLast(languageCode)
            // The language is switched only once its package is saved, which needs both layers to
            // succeed.
            val packageData = (result as? XResult.SUCCESS)?.data?.takeIf { it.success }?.data
            // saveDownloadedPackage returns null for a blank version, an empty list or a write
            // exception, and any of these posts a failure and leaves the current language
            // unchanged.
            if (packageData == null || saveDownloadedPackage(languageCode, packageData) == null) {
                return@launch switchState.postFail("下载失败请重试")
            }
            TranslateUtil.switchLanguageCode(languageCode)
            switchState.postSuccess(languageCode)
        }
    }

    fun checkAndUpdate() {
        // An empty success string means there is nothing to report, and observers get the same
        // result as when no update was needed.
        if (!TranslateUtil.isLanguageEnabled()) {
            updateState.postSuccess("")
            return
        }

        updateState.startLoading()
        viewModelScope.launch(Dispatchers.IO) {
            // Any exception becomes a message that is posted as a success, so updateState never
            // receives a failure and observers must tell outcomes apart by the text.
            val result = runCatching {
                checkUpdateInternal()
            }.getOrElse { throwable ->
                XLog.e("checkAndUpdate 语言包检查更新异常 error=${throwable.stackTraceToString()}", LogTag.APP)
                "语言包检查更新失败"
            }
            getUpdateState().postSuccess(result)
        }
    }

    private suspend fun checkUpdateInternal(): String {
        val currentLanguageCode = TranslateUtil.currentLanguageCode()
        if (currentLanguageCode == "zh_CN") {
            return ""
        }

        // This is null when no version has been saved for the language, so it never equals a
        // non-blank remote version and a download follows.
        val currentVersion = readVersions()[currentLanguageCode]
        // Bridges a child coroutine into this suspend function, which resumes with the request
        // result.
        val versionResult = suspendCancellableCoroutine<XResult<WebVersionVO>> { continuation ->
            viewModelScope.launch(Dispatchers.IO) {
                continuation.resume(requestApiSync<WebVersionVO> { repository.queryLastVersion(currentLanguageCode, APP_CODE) })
            }
        }

        if (versionResult !is XResult.SUCCESS) {
            return ""
        }

        val versionVo = versionResult.data ?: return ""
        val remoteVersion = versionVo.version
        if (remoteVersion.isNullOrBlank()) {
            return ""
        }

        // changed=false 且版本号一致时，视为无需更新。
        if (!versionVo.changed && remoteVersion == currentVersion) {
            return ""
        }

        val packageResult = suspendCancellableCoroutine<XResult<QueryLastResultDTO>> { continuation ->
            viewModelScope.launch(Dispatchers.IO) {
                continuation.resume(queryLast(currentLanguageCode))
            }
        }

        if (packageResult !is XResult.SUCCESS) {
            return ""
        }

        // Both the call result and the body's own success flag must hold before the pack data is
        // used.
        val packageData = packageResult.data?.takeIf { it.success }?.data ?: return ""

        saveDownloadedPackage(currentLanguageCode, packageData)
        XLog.d(
            "checkAndUpdate 更新语言包 languageCode=$currentLanguageCode $currentVersion->$remoteVersion",
            LogTag.APP
        )
        return "语言包已更新，重启应用后生效"
    }

    /** The language pack of the app's UI texts. */
    private suspend fun queryLast(languageCode: String) =
        requestApiSync<QueryLastResultDTO> { repository.queryLast(APP_CODE, languageCode, "ui", APP_CODE) }

    /**
     * Returns the version that was saved, or null when nothing was saved or writing threw an
     * exception.
     */
    private fun saveDownloadedPackage(languageCode: String, packageData: QueryLastDataDTO): String? {
        return runCatching {
            val version = packageData.version
            // The pack is written before its version, so if writing the pack throws, version.json
            // still holds the old version.
            if (!version.isNullOrBlank() && packageData.list.isNotEmpty()) {
                savePackage(languageCode, packageData.list)
                saveVersion(languageCode, version)
                version
            } else {
                null
            }
        }.onFailure { throwable ->
            XLog.e(
                "saveDownloadedPackage 语言包落盘失败 languageCode=$languageCode error=${throwable.stackTraceToString()}",
                LogTag.APP
            )
        }.getOrNull()
    }

    private fun savePackage(languageCode: String, list: List<QueryLastItemDTO>) {
        // Items with a blank code or blank content are dropped, and each remaining item becomes an
        // original/translation pair. The file is then overwritten as a whole.
        val records = list
            .filter { !it.resItemCode.isNullOrBlank() && !it.content.isNullOrBlank() }
            .map { item ->
                mapOf(
                    "original" to item.resItemCode,
                    "translation" to item.content
                )
            }

        val languageFile = File(i18nDir(), "$languageCode.json")
        languageFile.writeText(records.toJson())
    }

    private fun saveVersion(languageCode: String, version: String) {
        // Read, modify and write keeps other languages' entries, and an existing code is
        // overwritten.
        val versions = readVersions()
        versions[languageCode] = version
        File(i18nDir(), "version.json").writeText(versions.toJson())
    }

    private fun readVersions(): MutableMap<String, String> {
        val versionFile = File(i18nDir(), "version.json")
        if (!versionFile.exists()) {
            return linkedMapOf()
        }

        // An unreadable or unparseable file is treated like a missing one and yields an empty map.
        return runCatching {
            versionFile.readText().toObject<MutableMap<String, String>>()
        }.getOrNull() ?: linkedMapOf()
    }

    private fun i18nDir(): File {
        // The directory is created on demand on every call, so callers never have to create it
        // first.
        return File(DeviceUtil.application.filesDir, "i18n").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }
}
