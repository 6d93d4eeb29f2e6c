/*
 * Runs a login and configuration flow against a hospital server and a cloud server. Each
 * repository request runs on the IO dispatcher, and its result goes to lazily created UiState
 * holders that the UI observes. newRegister gets a cloud login, saves its token, then starts
 * newCloudAppList and getBaseInfo with that login. getBaseInfo passes its result to
 * successWorkInfo, which either hands it to the repository's multiple-token setup or stores the
 * work info, banner URL, watermark and screenshot settings. The hospital title and the
 * cloud-consent flag come from shared preferences and are decrypted first when a random key is
 * stored.
 */
package com.tortalix.libmmcpcommon.model

import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.tortalix.libbase.base.helper.ScreenShotHelper
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.state.isSuccessful
import com.tortalix.libbase.base.util.DateRegex
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.TimeUtil
import com.tortalix.libbase.base.util.libBaseIsDebug
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libbase.base.view.WaterMarkLinearLayout
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.AppInitConfig
import com.tortalix.libmmcpcommon.bean.CloudApp
import com.tortalix.libmmcpcommon.bean.LoginBean
import com.tortalix.libmmcpcommon.bean.LoginConfig
import com.tortalix.libmmcpcommon.bean.VerifyCodeBean
import com.tortalix.libmmcpcommon.bean.WorkInfo
import com.tortalix.libmmcpcommon.repository.AppRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale

open class CloudViewModel(private val appRepository: AppRepository) : IViewModel() {

    /**
     * 获取医院名称
     */
    private val hospTitle: String by lazy {
        // Evaluated once, on first use by newRegister or newCloudAppList. A missing value or a
        // Gson parse failure yields an empty title instead of an exception.
        var value = nullTOEmpty(SharePreferenceUtil.preferences.getString("LOGIN_CONFIG", ""))
        // 存储内容已加密时先解密
        if (SharePreferenceUtil.randomKey.isNotEmpty()) {
            value = nullTOEmpty(EncryptUtil.decryptStringAES(value, SharePreferenceUtil.randomKey))
        }
        val loginConfig = try {
            Gson().fromJson(value, LoginConfig::class.java)
        } catch (e: Exception) {
            if (libBaseIsDebug) {
                e.printStackTrace()
            }
            null
        }
        nullTOEmpty(loginConfig?.title)
    }

    /**
     * 登录基础数据接口
     */
    fun getBaseInfo(loginBean: LoginBean? = null, title: String? = null) {
        viewModelScope.launch(Dispatchers.IO) {
            requestApi<WorkInfo>({ appRepository.getBaseInfo(loginBean) }, false, false) {
                successWorkInfo(it, loginBean)
            }
        }
    }

    val baseInfoState: UiState<WorkInfo> by lazy {
        UiState()
    }

    /**
     * Acts only on a successful result that has an employee and a non-empty workingRegionOrgId.
     * With a loginBean, the result goes to initMultipleRefreshToken and the method returns before
     * posting. In that case baseInfoState never receives that result.
     */
    fun successWorkInfo(workInfoResult : XResult<WorkInfo>, loginBean:LoginBean ?= null) {
        if (workInfoResult.isSuccessful()) {
            val success = workInfoResult as XResult.SUCCESS<WorkInfo>
            success.data?.employee?.let {
                success.data?.workingRegionOrgId?.takeIf { orgId -> orgId.isNotEmpty() }?.let {
                    if (loginBean != null) {
                        appRepository.initMultipleRefreshToken(success, loginBean)
                        return
                    } else {
                        appRepository.setWorkInfo(success)
                        val url = nullTOEmpty(success.data!!.properties.workBenchLogoUrl)
                        if (url.isNotEmpty()) {
                            SharePreferenceUtil.putSync("HOME_BANNER_URL", url)
                        } else {
                            nullTOEmpty(url)
                        }
                        setWaterMarkParams(success.data)
                        //截屏录屏设置
                        success.data!!.properties.screenshotConfig?.let { screenshot ->
                            ScreenShotHelper.updateForbidStatus(screenshot.activeEnabled == true, screenshot.screenshotStatus == "disable")
                        }
                    }
                }
            }
        }
        // Reached by failures, by successes lacking an employee or org id, and by the path without
        // a loginBean.
        baseInfoState.post(workInfoResult)
    }

    private fun setWaterMarkParams(data: WorkInfo?) {
        // 默认显示水印
        WaterMarkLinearLayout.showWaterMark =
            (if (data?.properties?.watermarkConfig != null) data.properties?.watermarkConfig?.activeEnable else data?.properties?.watermark) ?: true
        // watermarkConfig takes priority over the flat watermark and waterAlpha properties. When
        // neither gives a value, visibility defaults to true and alpha to "20".
        val waterAlphaVal = if (data?.properties?.watermarkConfig != null) {
            nullTOEmpty(data.properties?.watermarkConfig?.opacityConfig?.opacity)
        } else {
            nullTOEmpty(data?.properties?.waterAlpha)
        }
        WaterMarkLinearLayout.waterAlpha = waterAlphaVal.ifEmpty { "20" }
        if (data?.properties?.watermarkConfig != null) {
            WaterMarkLinearLayout.showWaterMark = data.properties?.watermarkConfig!!.activeEnable ?: true
            // Font size names map "small" to 12f and "big" to 16f; anything else, such as "medium"
            // or null, gives 14f.
            WaterMarkLinearLayout.waterTextSize = when (data.properties?.watermarkConfig!!.fontSize) {
                "small" -> 12f
                "big" -> 16f
                else -> 14f
            }
            data.properties?.watermarkConfig!!.opacityConfig?.color?.let {
                // Integer.decode accepts forms such as "0xFF0000" or "#FF0000". Text it cannot
                // parse throws NumberFormatException.
                WaterMarkLinearLayout.waterTextColor = Integer.decode(it)
            }
        }
    }

    /**
     * Returns true only on the cloud base URL, for a channel containing "store", while server time
     * is still before the parsed time. For example, a time one day ahead gives true. A null parse
     * result becomes 0, which gives false. SimpleDateFormat throws ParseException for text it
     * cannot parse.
     */
    fun isStoreCertificationTime(channel: String,time:String): Boolean {
        var isShowCertification = false
        if (isCloudBaseUrl()) {
            if (channel.contains("store")) {
                val currentTime = TimeUtil.getServiceTimeMillis()
                val targetTime = SimpleDateFormat(DateRegex.dateRegex2.value,Locale.CHINA).parse(time)
                if (currentTime < (targetTime?.time ?: 0L)) {
                    isShowCertification = true
                }
            }
        }
        return isShowCertification
    }

    val registerVerifyState: UiState<VerifyCodeBean> by lazy {
        UiState()
    }

    /**
     * 注册申请获取验证码
     * [phone] 手机号
     */
    fun getCloudVerifyCode(phone: String,invitationCode:String?) {
        // Loading is set on the calling thread before the coroutine starts, so observers see it
        // before any result.
        registerVerifyState.startLoading()
        viewModelScope.launch(Dispatchers.IO) {
            requestApi<VerifyCodeBean>({ appRepository.getCloudVerifyCode(phone, invitationCode) }, true, false) {
                registerVerifyState.post(it)
            }
        }
    }

    fun isCloudBaseUrl(): Boolean {
        return appRepository.isCloudBaseUrl()
    }

    fun mobileInfo(mobile: String) {
        // If HTTP is not yet initialised, the lookup is sent to the cloud URL.
        if (!appRepository.isInitHttp) {
            appRepository.initBaseUrl(appRepository.cloudUrl)
        }
        viewModelScope.launch(Dispatchers.IO) {
            requestApi<List<AppInitConfig>>({ appRepository.mobileInfo(mobile) }, true, false) {
                // The cloud URL set for the lookup is dropped again; only hospitals found are posted.
                if (appRepository.baseUrl == appRepository.cloudUrl) appRepository.initBaseUrl("")
                (it as? XResult.SUCCESS)?.data?.takeIf { list -> list.isNotEmpty() }?.let { list -> mobileInfo.postSuccess(list) }
            }
        }
    }

    val mobileInfo: UiState<List<AppInitConfig>> by lazy {
        UiState()
    }

    /**
     * Returns true, meaning skip, unless the stored flag is exactly "true". For example, "TRUE" or
     * an empty value counts as not agreed. When agreed, the cloud request is skipped only if the
     * app is already on the cloud base URL.
     */
    private fun isSkipCloudRequest(): Boolean {
        var value = nullTOEmpty(SharePreferenceUtil.preferences.getString("AGREE_CLOUD", ""))
        // 存储内容已加密时先解密
        if (SharePreferenceUtil.randomKey.isNotEmpty()) {
            value = nullTOEmpty(EncryptUtil.decryptStringAES(value, SharePreferenceUtil.randomKey))
        }
        val agreeCloud = if (value.isEmpty()) false else value.toBooleanStrictOrNull() ?: false
        return if (agreeCloud) {
            isCloudBaseUrl()
        } else {
            true
        }
    }

    /**
     * 注册智能配置获取配置参数
     */
    fun newRegister() {
        if (isSkipCloudRequest()) return
        viewModelScope.launch(Dispatchers.IO) {
            // Uses the hospital title read from preferences. An empty title is still sent.
            requestApi<LoginBean>({ appRepository.newRegister(hospTitle) }, true, false) {
                // The cloud login: its token, its apps and its work info.
                val loginBean = (it as? XResult.SUCCESS)?.data ?: return@requestApi
                // The token is saved before the two follow-up requests are launched.
                appRepository.saveSecondTokenInfo(loginBean)
                newCloudAppList(nullTOEmpty(loginBean.account.accountId))
                // Passing loginBean routes this work info to initMultipleRefreshToken instead of
                // baseInfoState.
                getBaseInfo(loginBean)
            }
        }
    }

    fun newCloudAppList(accountId:String) {
        if (isSkipCloudRequest()) return
        viewModelScope.launch(Dispatchers.IO) {
            requestApi<CloudApp>({ appRepository.newCloudAppList(accountId, hospTitle) }, true, false) {
                // Cloud tabs' addresses are formatted against the cloud URL.
                (it as? XResult.SUCCESS)?.data?.appTabs?.forEach { tab -> tab.isCloud = true }
                newCloudAppListState.post(it)
            }
        }
    }

    /**
     * 移动端云访网关登录: 以当前账户的手机号登录 [baseUrl]，成功后获取基础数据
     */
    fun loginForMobile(baseUrl: String) {
        viewModelScope.launch(Dispatchers.IO) {
            // The body is a JSON object holding the current account's mobile number, or an empty
            // string when the account or number is null. On success, getBaseInfo runs without a
            // loginBean, so the work info is stored and posted.
            requestApi<LoginBean>({ appRepository.loginForMobile(baseUrl, toJson(mapOf("mobile" to nullTOEmpty(appRepository.account?.userMobile)))) }, true, false) {
                if (it.isSuccessful()) getBaseInfo()
            }
        }
    }

    /**
     * Unlike mobileInfo, this posts every result, including failures and empty lists, and leaves
     * the base URL unchanged.
     */
    fun mobileInfoNew(mobile: String) {
        viewModelScope.launch(Dispatchers.IO) {
            requestApi<List<AppInitConfig>>({ appRepository.getMobileInfoNew(mobile) }, true, false) {
                mobileInfo.post(it)
            }
        }
    }

    /**
     * Receives each cloud app list result. Successful lists arrive with every tab already marked
     * isCloud.
     */
    val newCloudAppListState: UiState<CloudApp> by lazy {
        UiState()
    }

}
