/*
 * Backs the login screen. Each public action first marks the matching UiState as loading on the
 * calling thread, then starts a request helper on Dispatchers.IO and hands it this view model. The
 * verification-code flows share verifyState: getLegalVerifyHeadOrId reads the id from its last
 * success, so getVerifyCode must have succeeded before checkVerifyCode, or a loginForPwd with
 * isVerify set, can get past its guard. Token results go through saveToken, or through the refresh
 * callback; both end in getBaseInfo unless one account holds several employee records, in which
 * case empNoList is posted instead. Values read from preferences are AES-decrypted first whenever
 * a random key is set.
 */
package com.tortalix.mmcp.module.login.model

import androidx.lifecycle.viewModelScope
import com.android.dingtalk.openauth.AuthLoginParam
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.UiState
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libca.CAManager
import com.tortalix.libca.di.ICA
import com.tortalix.libmmcpcommon.bean.CA2Bean
import com.tortalix.libmmcpcommon.bean.EmpInfo
import com.tortalix.libmmcpcommon.bean.LoginBean
import com.tortalix.libmmcpcommon.bean.LoginConfig
import com.tortalix.libmmcpcommon.bean.VerifyCodeBean
import com.tortalix.libmmcpcommon.model.CloudViewModel
import com.tortalix.libmmcpcommon.repository.AppRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginViewModel(internal val appRepository: AppRepository) : CloudViewModel(appRepository) {
    /**
     * Posted as the failure message when no verification id is available yet.
     */
    private val defaultMsg = "请先获取正确验证码"
    val verifyState by lazy { createVerifyState() }
    val empNoList = UiState<List<EmpInfo>>()
    val checkVerifyState by lazy { createCheckVerifyState() }
    val resetPwdState by lazy { createResetPwdState() }
    val configState by lazy { createConfigState() }
    val serviceTimeState by lazy { createServiceTimeState() }
    /**
     * Built once, on first access, from whatever configState holds at that moment; lazy never
     * re-evaluates, so reading this before the config loads keeps the fallback appId and redirect
     * URI for the life of the view model.
     */
    val ddParams by lazy { createDdParams() }
    val calogin2State = UiState<CA2Bean>()
    val calogin2ResultState = UiState<LoginBean>()
    fun caLogin(phone: String) {
        // The loading state is set before the coroutine starts, so observers see loading before
        // any result can arrive.
        baseInfoState.startLoading()
        viewModelScope.launch(Dispatchers.IO) {
            requestCaLogin(this@LoginViewModel, true, null, phone = phone)
        }
    }


    fun loginByCA2(empNo: String) {
        calogin2State.startLoading()
        viewModelScope.launch(Dispatchers.IO) {
            loginByCA2Request(this@LoginViewModel, true, null, empNo = empNo)
        }
    }

    fun loginByCA2Result(cA2Bean: CA2Bean) {
        calogin2State.startLoading()
        viewModelScope.launch(Dispatchers.IO) {
            loginByCA2ResultRequest(this@LoginViewModel, true, null, ca2Bean = cA2Bean)
        }
    }

    internal fun caAuthCode() {
        viewModelScope.launch(Dispatchers.IO) {
            // Unlike the other actions, this one marks no state as loading before the request
            // starts.
            CaAuthCodeRequest(this@LoginViewModel, true, null, this@LoginViewModel).run()
        }
    }

    fun getInitConfig(isShowLoading: Boolean = true) {
        // The token is cleared before the config is loaded, and the service-time lookup starts
        // alongside it in its own coroutine.
        clearToken()
        findServiceTime()
        if (isShowLoading) {
            configState.startLoading()
        }
        viewModelScope.launch(Dispatchers.IO) {
            requestInitConfig(true, null, this@LoginViewModel)
        }
    }

    /**
     * 验证码有效则获取
     */
    fun getLegalVerifyHeadOrId(code: String? = null): String {
        // Returns an empty string when there is no successful verify result. Otherwise it joins
        // the id and the code with a bar: id "abc" with code "1234" gives "abc|1234", and a null
        // code gives just "abc".
        val tempId = verifyState.successValue?.id.nullTOEmpty()
        if (tempId.isEmpty()) {
            return tempId
        }
        return code?.run {
            "$tempId|$this"
        } ?: tempId
    }


    fun getVerifyCode(phone: String, isInterceptor: Boolean = true) {
        verifyState.startLoading()
        // The visit log runs in its own coroutine, apart from the request, so the log does not
        // hold up the code request.
        modelLaunch { appRepository.visitLog("获取验证码", empNo = phone) }
        viewModelScope.launch(Dispatchers.IO) {
            verifyCodeRequest(this@LoginViewModel, isInterceptor, null, phone = phone)
        }
    }


    fun register(userMobile: String, legalCode: String, invitationCode: String?) {
        baseInfoState.startLoading()
        viewModelScope.launch(Dispatchers.IO) {
            registerRequest(
                this@LoginViewModel,
                false,
                null,
                userMobile = userMobile,
                legalCode = legalCode,
                invitationCode = invitationCode
            )
        }
    }

    fun checkVerifyCode(code: String) {
        // Called without a code, so only the bare id is sent as verifyCode, and the typed code
        // goes separately.
        val tempId = getLegalVerifyHeadOrId()
        if (tempId.isEmpty()) {
            checkVerifyState.postFail(defaultMsg)
            return
        }
        checkVerifyState.startLoading()
        viewModelScope.launch(Dispatchers.IO) {
            checkVerifyCodeRequest(this@LoginViewModel, true, null, this@LoginViewModel, verifyCode = tempId, code = code)
        }
    }

    fun refreshPwd(pwd: String, originPwd: String, phone: String?) {
        resetPwdState.startLoading()
        modelLaunch { appRepository.visitLog("忘记密码", empNo = phone) }
        viewModelScope.launch(Dispatchers.IO) {
            refreshPwdRequest(
                this@LoginViewModel,
                true,
                null,
                phone = phone,
                originPwd = originPwd,
                pwd = pwd
            )
        }
    }

    fun resetPwdNew(loginPassword: String, originLoginPassword: String) {
        resetPwdState.startLoading()
        modelLaunch { appRepository.visitLog("忘记密码") }
        viewModelScope.launch(Dispatchers.IO) {
            resetPwdNewRequest(
                this@LoginViewModel,
                true,
                null,
                loginPassword = loginPassword,
                originLoginPassword = originLoginPassword
            )
        }
    }


    fun resetPwd(phone: String, pwd: String, headCode: String) {
        resetPwdState.startLoading()
        viewModelScope.launch(Dispatchers.IO) {
            // The request object is built here and then invoked at once through its invoke
            // operator.
            ResetPwdRequest(
                this@LoginViewModel,
                true,
                loginViewModel = this@LoginViewModel,
                headCode = headCode,
                phone = phone,
                pwd = pwd
            )()
        }
    }


    /**
     * 账号密码登录
     * @param isVerify 是否需要校验验证码
     */
    fun loginForPwd(
        phone: String,
        pwd: String,
        isVerify: Boolean,
        qywxCode: String = "",
        isEmpNo: Boolean = false
    ) {
        // The old token is dropped before the guard, so even a login rejected by the guard below
        // leaves the user without a token.
        clearToken()
        // The password is passed as the code, so a stored id "abc" with password "pw" gives
        // "abc|pw". When isVerify is false, this value is still sent whenever a verify id exists.
        val tempId = getLegalVerifyHeadOrId(pwd)
        if (isVerify && tempId.isEmpty()) {
            baseInfoState.postFail(defaultMsg)
            return
        }
        baseInfoState.startLoading()
        modelLaunch { appRepository.visitLog("登入", empNo = phone) }
        viewModelScope.launch(Dispatchers.IO) {
            requestLoginForPwd(
                this@LoginViewModel,
                false,
                null,
                phone = phone,
                pwd = pwd,
                qywxCode = qywxCode,
                isVerify = isVerify,
                isEmpNo = isEmpNo,
                verifyCode = tempId
            )
        }
    }

    fun switchEmpNo(empNo: String) {
        viewModelScope.launch(Dispatchers.IO) {
            switchEmpNoRequest(this@LoginViewModel, true, null, empNo)
        }
    }

    /**
     * 钉钉登录
     * @param authCode dingCode
     */
    fun ddLogin(authCode: String) {
        baseInfoState.startLoading()
        viewModelScope.launch(Dispatchers.IO) {
            ddLoginRequest(true, null, authCode, this@LoginViewModel)
        }
    }


    /**
     * Passed to refreshToken by checkLoginState. On success it calls getBaseInfo without the
     * config title, unlike saveToken.
     */
    private var callback: ((result: XResult<LoginBean>) -> Unit)? = {
        when (it) {
            is XResult.FAIL -> baseInfoState.postFail(it)
            is XResult.SUCCESS -> getBaseInfo()
        }
    }

    internal fun saveToken(result: XResult<LoginBean>) {
        when (result) {
            is XResult.FAIL -> {
                baseInfoState.postFail(result)
            }

            is XResult.SUCCESS -> {
                val successValue = result.data
                successValue?.run {
                    appRepository.saveTokenInfo(this)
                    // More than one employee record posts the list and returns from saveToken,
                    // because run is inline, so getBaseInfo is skipped. A null or single-entry
                    // list goes straight on to getBaseInfo.
                    if ((account.empInfoList?.size ?: 0) > 1) {
                        empNoList.postSuccess(account.empInfoList!!)
                        return
                    }
                    getBaseInfo(title = configState.successValue?.title)
                } ?: run {
                    // A success that carries no data is turned into an error result with code -1.
                    baseInfoState.post(ErrorType.ERROR(-1, "后台数据异常").buildResult())
                }
            }
        }
    }


    fun checkLoginState(): Boolean {
        // True means either the cached work info was posted, or a token refresh was started in the
        // background. It does not mean the refresh succeeded.
        return if (AppRepository.workInfo?.data != null) {
            baseInfoState.postSuccess(AppRepository.workInfo!!.data!!)
            true
        } else {
            // 读取刷新令牌，设置了随机密钥时先解密
            var refreshToken =
                SharePreferenceUtil.preferences.getString("REFRESH_TOKEN", "").nullTOEmpty()
            // The stored value is decrypted only when a random key is set. Without one, the raw
            // preference string is used.
            if (SharePreferenceUtil.randomKey.isNotEmpty()) {
                refreshToken =
                    EncryptUtil.decryptStringAES(refreshToken, SharePreferenceUtil.randomKey).nullTOEmpty()
            }
            if (refreshToken.isNotEmpty()) {
                appRepository.refreshToken(callback)
                true
            } else {
                //自动登录失败
                false
            }

        }
    }

    private fun findServiceTime() {
        viewModelScope.launch(Dispatchers.IO) {
            findServiceTimeRequest(this@LoginViewModel, true, null, this@LoginViewModel)
        }
    }

    /**
     * Read by challengePin; while this is null, an empty mssp id is passed to the provider.
     */
    internal var msspIdBean: MSSPIdBean? = null

    internal fun challengePin() {
        val ica: ICA = CAManager.getCaProvider()
        // The provider reports back through this lambda. Only a positive result starts the
        // server-side request; otherwise its message is posted as a failure.
        ica.challengePin(msspIdBean?.msspId.nullTOEmpty()) { result, msg ->
            if (result) {
                viewModelScope.launch(Dispatchers.IO) {
                    requestChallengePin(true, null, this@LoginViewModel)
                }
            } else {
                baseInfoState.postFail(msg)
            }
        }

    }

    private fun createVerifyState() = UiState<VerifyCodeBean>()


    private fun createCheckVerifyState() = UiState<String>()

    private fun createResetPwdState() = UiState<String>()

    private fun createConfigState() = UiState<LoginConfig>()

    private fun createServiceTimeState() = UiState<Long>()

    private fun createDdParams(): AuthLoginParam {
        return AuthLoginParam.AuthLoginParamBuilder.newBuilder()
            .appId(configState.successValue?.dingAppId.nullTOEmpty())
            .redirectUri(configState.successValue?.dingCallbackURL.nullTOEmpty())
            .responseType("code")
            .scope("openid%20corpid")
            .nonce("mmcp-phone")
            .prompt("consent")
            .build()
    }


    override fun onCleared() {
        // Later checkLoginState calls then hand null to refreshToken; a lambda already passed
        // there is not affected.
        callback = null
        super.onCleared()
    }

    /**
     * Equality and hash cover both fields, with hash = 31 * msspId.hashCode() + empNo.hashCode().
     */
    class MSSPIdBean(val msspId: String, val empNo: String) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MSSPIdBean) return false
            if (msspId != other.msspId) return false
            if (empNo != other.empNo) return false
            return true
        }

        override fun hashCode(): Int {
            var result = msspId.hashCode()
            result = 31 * result + empNo.hashCode()
            return result
        }

        override fun toString(): String {
            return "MSSPIdBean(msspId=$msspId, empNo=$empNo)"
        }
    }

    /**
     * Delegates entirely to isStoreCertificationTime with fixed arguments.
     */
    fun isForceHideRegister(): Boolean = isStoreCertificationTime("store","2026-11-04 00:00:00")

    fun clearToken() = appRepository.clearToken()

    fun isFaceLoginEnabled(): Boolean {
        val isFaceLoginEnabled = appRepository.workInfo?.data?.isFaceLoginEnabled() == true
        var params = SharePreferenceUtil.preferences.getString("IS_FACE_LOGIN", "").nullTOEmpty()
        if (SharePreferenceUtil.randomKey.isNotEmpty()) {
            params = EncryptUtil.decryptStringAES(params, SharePreferenceUtil.randomKey).nullTOEmpty()
        }
        // The elvis operator binds tighter than &&, so this reads as enabled && (parsed ?: false).
        // Strict parsing accepts only "true" or "false", so a stored "True" becomes null, and the
        // result is false.
        return isFaceLoginEnabled && params.toBooleanStrictOrNull() ?: false
    }
}
