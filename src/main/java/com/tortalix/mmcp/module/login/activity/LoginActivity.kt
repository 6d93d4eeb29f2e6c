/*
 * Drives the login screen: it fetches and caches a login configuration, builds the login form from
 * it, and sends each login path to the view models. A stored or scanned base URL must pass
 * isLegalDomain and AppRepository.initBaseUrl before the config is requested; until then most taps
 * are blocked and the guide overlay shows. Config results come back through observer() and end in
 * setLoginConfigState, which calls showCommonLogin and showSoftButton to set which controls are
 * visible. Third-party logins (WWAPI, DDAuth, CA) each hand a code or phone to LoginViewModel, and
 * the DDAuth result returns through onNewIntent.
 */
package com.tortalix.mmcp.module.login.activity

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.android.dingtalk.openauth.DDAuthApiFactory
import com.android.dingtalk.openauth.IDDAuthApi
import com.google.gson.Gson
import com.tencent.wework.api.IWWAPIEventHandler
import com.tencent.wework.api.WWAPIImpl
import com.tencent.wework.api.model.BaseMessage
import com.tencent.wework.api.model.WWAuthMessage
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.dpToPx
import com.tortalix.libbase.base.util.expandClickView
import com.tortalix.libbase.base.util.getXColor
import com.tortalix.libbase.base.util.isPhoneNumber
import com.tortalix.libbase.base.util.libBaseIsDebug
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.setVisible
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libca.CAManager
import com.tortalix.libcommon.R
import com.tortalix.libjsbridge.activity.scan.XScanContract
import com.tortalix.libjsbridge.activity.scan.XScanPosition
import com.tortalix.libjsbridge.activity.scan.XScanResult
import com.tortalix.libjsbridge.util.checkCameraPermission
import com.tortalix.libjsbridge.util.checkLocationPermission
import com.tortalix.libjsbridge.util.configByLocation
import com.tortalix.libjsbridge.util.isLegalDomain
import com.tortalix.libmmcpapi.api.util.ImageHelper
import com.tortalix.libmmcpapi.api.util.keepEndSlash
import com.tortalix.libmmcpcommon.bean.ConfigQywx
import com.tortalix.libmmcpcommon.bean.LoginConfig
import com.tortalix.libmmcpcommon.bean.LoginMethod
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.libjsbridge.model.WebModel
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.tortalix.libmmcpcommon.utils.checkEnableTv
import com.tortalix.libmmcpcommon.utils.getClickSpanString
import com.tortalix.libmmcpcommon.utils.getEndTag
import com.tortalix.libmmcpcommon.utils.isAppInstall
import com.tortalix.libmmcpcommon.utils.isLegalPhone
import com.tortalix.libmmcpcommon.utils.setPwdVisibleAndInVisible
import com.tortalix.mmcp.R.color
import com.tortalix.mmcp.databinding.ActivityLoginBinding
import com.tortalix.mmcp.ddauth.DDAuthActivity
import com.tortalix.mmcp.module.login.model.LoginViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class LoginActivity : BaseActivity<ActivityLoginBinding>(), View.OnClickListener {

    /**
     * Set by urlInit to each non-null URL it receives, before that URL is validated.
     */
    var fromScanUrl: String? = null
    internal val loginViewModel: LoginViewModel by viewModel()
    private val commonViewModel: CommonViewModel by viewModel()
    private val webModel: WebModel by viewModel()

    /**
     * The first entry of loginMethodList is the primary method and entries 1 onward become small
     * icon tiles. For example, three methods give one primary and two tiles. A fresh config is
     * saved to LOGIN_CONFIG; without one, the saved copy is used, and if that is also missing the
     * key is cleared and nothing changes.
     */
    fun setLoginConfigState(){
        var loginConfig : LoginConfig? = loginViewModel.configState.successValue
        if (loginConfig != null) {
            SharePreferenceUtil.putSync("LOGIN_CONFIG", loginConfig.toJson())
        }else{
            loginConfig = readPreference<LoginConfig>("LOGIN_CONFIG")
        }
        if (loginConfig == null) {
            SharePreferenceUtil.clear("LOGIN_CONFIG")
            return
        }
        val loginMethodList = loginConfig.loginMethodList?:listOf()
        // The thirdLoginLl row shows only when no login methods are configured.
        vBinding.thirdLoginLl.isVisible = loginMethodList.isEmpty()
        if (loginMethodList.isEmpty()){
            showCommonLogin(true)
            showSoftButton()
        }else{
            val unionConfig = loginMethodList.first()
            when (unionConfig.loginValue){
                "enableWechat","enableDingtalk","caAuthLogin"->{
                    showCommonLogin(false)
                    vBinding.submitOther.tag = unionConfig
                    ImageHelper.loadImage(
                        this, commonViewModel.formatUrl(unionConfig.bigIcon.nullTOEmpty()), 0,
                        vBinding.submitOtherIv,
                        success = {
                            vBinding.submitOther.setBackgroundDrawable(vBinding.submitOtherIv.drawable)
                            vBinding.submitOther.text = ""
                        },
                        failed = {
                            updateSubmitOtherLabel(unionConfig)
                        }
                    )
                }
                else -> {
                    showCommonLogin(true)
                }
            }
            // This must run before the isGone lines below, so that they can override the
            // loginOther visibility that showSoftButton sets.
            showSoftButton()
            // With exactly one method, the "other login" row and tile strip are hidden.
            val showOtherNexus = loginMethodList.size > 1
            vBinding.loginOther.isGone = !showOtherNexus
            vBinding.thirdDmcLoginLl.isGone = !showOtherNexus
            if (showOtherNexus) {
                // The container is cleared first so that repeated calls, such as from topBack, do
                // not add the tiles twice.
                vBinding.thirdDmcLoginContainer.removeAllViews()
                for (j in 1 until loginMethodList.size) {
                    vBinding.thirdDmcLoginContainer.addView(thirdLoginLL(loginMethodList[j]))
                }
            }
        }
        loginConfig.strongPassword?.apply {
            SharePreferenceUtil.putSync("IS_STRONG_PASSWORD", this)
        }
        vBinding.phoneTv.hint = empOrPhoneTv
        if (loginConfig.title.isNullOrEmpty()) {
            vBinding.hospitalLl.isInvisible = true
            vBinding.hospitalItv.isGone = false
        } else {
            vBinding.hospitalLl.isVisible = true
            vBinding.hospitalItv.isGone = true
            vBinding.hospitalTv.text = loginConfig.title
        }
        // The logo goes to hospitalIv when a title is shown and to hospitalItv otherwise, each
        // with its own default drawable.
        val logoImageV = if (vBinding.hospitalLl.isVisible) vBinding.hospitalIv else vBinding.hospitalItv
        val defDrawable = if (logoImageV == vBinding.hospitalIv) R.drawable.default_logo else R.drawable.default_itv
        ImageHelper.loadImage(
            this, commonViewModel.formatUrl(loginConfig.logoUrl.nullTOEmpty()), defDrawable, logoImageV,
        )
    }

    /**
     * Hint for the account field: both employee number and mobile allowed gives the combined hint,
     * employee number only gives the employee hint, and anything else, including a missing config,
     * gives the phone hint.
     */
    private val empOrPhoneTv: String
        get() {
            val empNoLogin = loginViewModel.configState.successValue?.loginConfig?.let {
                it.empNoLogin == true && it.mobileLogin == false
            }
            val phoneEmp = loginViewModel.configState.successValue?.loginConfig?.let {
                it.empNoLogin == true && it.mobileLogin == true
            }
            return when {
                phoneEmp == true -> getString(R.string.phone_empNo_hint)
                empNoLogin == true -> getString(R.string.empNo_hint)
                else -> getString(R.string.phone_hint)
            }
        }


    /**
     * True only when the loaded config exists and its getCaMobileLogin() returns true.
     */
    private fun isCaLoginEnable(): Boolean{
        return loginViewModel.configState.successValue?.getCaMobileLogin() == true
    }


    /**
     * Builds a vertical tile with a 45dp icon (6dp margins) over a one-line label capped at 8 ems.
     * The icon's tag holds the LoginMethod that iconOnclick reads.
     */
    private fun thirdLoginLL(unionConfig : LoginMethod) = LinearLayout(this).apply {
        addView(AppCompatImageView(this@LoginActivity).apply {
            val params = ViewGroup.MarginLayoutParams(dpToPx(45), dpToPx(45))
            scaleType = ImageView.ScaleType.FIT_XY
            val realMargin = dpToPx(6)
            params.setMargins(realMargin, realMargin, realMargin, realMargin)
            layoutParams = params
            tag = unionConfig
            setOnClickListener(iconOnclick)
            ImageHelper.loadImage(
                this@LoginActivity, commonViewModel.formatUrl(unionConfig.smallIcon.nullTOEmpty()),
                com.tortalix.mmcp.R.drawable.load_fail, this
            )
        })
        addView(TextView(context).apply {
            text = unionConfig.loginName.nullTOEmpty()
            gravity = Gravity.CENTER
            maxLines = 1
            maxEms = 8
            ellipsize = TextUtils.TruncateAt.END
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
        })
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        val padding = dpToPx(8)
        setPadding(padding, padding, padding, padding)
    }

    /**
     * Whether the remember-password controls may show. showSoftButton sets it from config and
     * forceHide, and changeCodeStatus and showCommonLogin read it.
     */
    private var rememberPass = true

    /**
     * Each config flow goes to its handler; the last three build a new observer object for every
     * emission.
     */
    override fun observer() {
        loginViewModel.empNoList.xCollect { observeEmpChoice(it) }
        loginViewModel.baseInfoState.xCollect { observeLoginResult(it) }
        loginViewModel.verifyState.xCollect { observeVerifyCode(it) }
        loginViewModel.configState.xCollect { observeLoginConfig(it) }
        loginViewModel.mobileInfo.xCollect { AppInitConfigObserver(this@LoginActivity)(it) }
        loginViewModel.serviceTimeState.xCollect { ServiceTimeObserver(this@LoginActivity)(it) }
        webModel.matchHospitalByLocationState.xCollect { MatchHospitalObserver(this@LoginActivity)(it) }
    }

    /**
     * Registered in bindView; launching before that would throw.
     */
    private lateinit var barcodeLauncher: ActivityResultLauncher<XScanPosition>

    /**
     * Shared by submitOther and the tiles. Every view using it must carry a LoginMethod tag, and
     * unknown loginValue strings do nothing.
     */
    var iconOnclick: View.OnClickListener = View.OnClickListener{
        val tag = (it.tag as LoginMethod).loginValue
        when (tag){
            "enableWechat"-> loginByQywx()
            "enableDingtalk" -> authDD.authLogin()
            "caAuthLogin"-> loginCa()
            "accountLogin" -> {
                showCommonLogin(true)
                changeCodeStatus(false)
                vBinding.topBack.isVisible = true
                vBinding.loginOther.isVisible = false
                vBinding.thirdDmcLoginLl.isVisible = false
            }
        }
    }

    // 图标加载失败时改用文字显示登录方式
    private fun updateSubmitOtherLabel(unionConfig: LoginMethod) {
        // Falls back to the literal "登录" when the method has no name.
        vBinding.submitOther.text = unionConfig.loginName ?: "登录"
    }


    /**
     * true gives verification-code mode and false gives password mode. The password field and
     * error text are cleared, and the input type switches between numeric and password.
     */
    private fun changeCodeStatus(codeStatus: Boolean) {
        vBinding.codeTv.isVisible = codeStatus
        vBinding.pwdHs.isVisible = !codeStatus
        vBinding.loginError.text = ""
        vBinding.codeLoginTv.setTextColor(if (codeStatus) Color.BLACK else getColor(color.cl_acacac))
        vBinding.pwdLoginTv.setTextColor(if (codeStatus) getColor(color.cl_acacac) else Color.BLACK)
        vBinding.pwdTv.setText("")
        vBinding.phoneTv.hint = if (codeStatus) getString(R.string.phone_hint) else empOrPhoneTv
        vBinding.pwdTv.hint = getString(if (codeStatus) R.string.verify_code_hint else R.string.login_text_5)
        vBinding.pwdTv.inputType = if (codeStatus) InputType.TYPE_CLASS_NUMBER else (InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        // Remember-password controls appear only in password mode and only when rememberPass
        // allows them.
        vBinding.checkPwd.isVisible = !codeStatus && rememberPass
        vBinding.checkPwdTv.isVisible = !codeStatus && rememberPass
        vBinding.fPwdTv.isVisible = !codeStatus
        // Re-applies config visibility, because the lines above may have shown controls the config
        // hides.
        showSoftButton()
    }

    override val statusView: View? get() = null

    override fun isSecureScreen() = false

    /**
     * Toggles the account form against the single third-party button. When shown, it refills the
     * saved phone number and the password stored under that phone number as key.
     */
    private fun showCommonLogin(show: Boolean){
        vBinding.loginTypeRg.isVisible = show
        vBinding.phoneTv.isVisible = show
        vBinding.pwdLl.isVisible = show
        vBinding.fPwdTv.isVisible = show
        vBinding.checkPwd.isVisible = show
        vBinding.checkPwdTv.isVisible = show
        vBinding.submitOther.isVisible = !show
        vBinding.submitOtherIv.isVisible = !show
        vBinding.thirdDmcLoginLl.isVisible = !show
        vBinding.loginError.isVisible = show
        if (show){
            // With rememberPass true the box is always checked; otherwise the saved IS_REMEMBER
            // choice is used. rememberPass holds whatever showSoftButton last set.
            vBinding.checkPwd.isChecked = if (!rememberPass){
                readPreference<Boolean>("IS_REMEMBER") as Boolean
            }else true
            val phone = readPreference<String>("PHONE") as String
            vBinding.phoneTv.setText(phone)
            val pwd = readPreference<String>(phone) as String
            if (pwd.isNotEmpty()){
                vBinding.pwdTv.setText(pwd)
                // A saved password enables submit at once, without waiting for the input watcher.
                vBinding.submitTv.isEnabled = true
            }
        }

    }

    /**
     * 软按钮
     */
    @Synchronized
    fun showSoftButton() {
        // forceHide overrides every flag passed through this helper. The two CA controls below do
        // not use it.
        fun shouldShow(forceHide: Boolean, show: Boolean) = show && !forceHide

        val forceHide = loginViewModel.isForceHideRegister()
        val loginConfig : LoginConfig? = loginViewModel.configState.successValue
        val configChild = loginConfig?.loginConfig
        // Flags tested with "!= false" (rememberPass, yunAiAuth) default to shown when absent, and
        // flags tested with "== true" default to hidden.
        rememberPass = shouldShow(forceHide, configChild?.rememberPass != false)
        // Cached here for loginByQywx, which reads only this field.
        configQywx = loginViewModel.configState.successValue?.configQywx
        vBinding.codeLoginTv.isVisible = shouldShow(forceHide, configChild?.verifyCode == true)
        vBinding.pwdLoginTv.isVisible = shouldShow(forceHide, configChild?.verifyCode == true)
        // The forgot-password link shows unless a config exists with resetPass false.
        vBinding.fPwdTv.isVisible = shouldShow(forceHide, !(configChild != null && !configChild.resetPass))
        vBinding.registerTv.isVisible = shouldShow(forceHide, configChild?.yunRegister == true)
        vBinding.cloudAuth.isVisible = shouldShow(forceHide, configChild?.yunAiAuth != false)
        vBinding.checkPwdTv.isVisible = shouldShow(forceHide, configChild?.rememberPass != false)
        vBinding.checkPwd.isVisible = shouldShow(forceHide, configChild?.rememberPass != false)
        vBinding.caLogin2Tv.isVisible = loginViewModel.configState.successValue?.caLoginEnable == true
        vBinding.caSubmitTv.isVisible = isCaLoginEnable()
        vBinding.loginByQywxTv.isVisible = shouldShow(forceHide, loginConfig?.allowQywxLogin == true && loginConfig.configQywx != null)
        vBinding.loginByDdTv.isVisible = shouldShow(forceHide, loginViewModel.configState.successValue?.dingLogin == true)
        // Must follow the two lines above because it is derived from their visibility.
        vBinding.loginOther.isVisible = (vBinding.loginByDdTv.isVisible||vBinding.loginByQywxTv.isVisible)
    }

    /**
     * A non-null result from isLegalDomain is treated as a rejection, as in urlInit. With isInit,
     * a valid stored URL starts config loading at once. Location-based hospital matching is
     * requested whatever the URL outcome.
     */
    internal fun checkNetConfigState(isInit: Boolean = false) {
        //先获取本地的URL存到仓库
        val localUrl = readPreference<String>("BASEURL") as String
        XLog.d("login localUrl:$localUrl", LogTag.OTHER)
        if (isLegalDomain(localUrl) == null
            && AppRepository.initBaseUrl(localUrl)
        ) {
            vBinding.guideGroup.isVisible =false
            vBinding.scanIv.setCardBackgroundColor(getXColor(android.R.color.transparent))
            //有url直接走初始化流程
            if (isInit) loginViewModel.getInitConfig(false)
        } else {

            //无url后续验证之后再初始化
            SharePreferenceUtil.clear("BASEURL")
            vBinding.guideGroup.isVisible =true
            vBinding.scanIv.setCardBackgroundColor(getXColor(color.white))
        }

        configByLocation { lon, lat ->
            webModel.matchHospitalByLocation(lon.toString(), lat.toString())
        }
    }


    override fun bindView() {
        val exitMessage = readMapParam<String>(intent, "EXIT_LOGIN_MESSAGE")
        if (!exitMessage.isNullOrEmpty()){
            with(ToastManager) {
                this@LoginActivity.showToast(exitMessage)
            }
        }
        barcodeLauncher = registerForActivityResult(
            XScanContract()
        ) { result: XScanResult ->
            if (result.isSuccess()) {
                // A scan result with no "/" gets one appended before validation.
                var resultTxt = result.originValue
                if (!resultTxt.contains("/")) {
                    resultTxt += "/"
                }
                XLog.d("二维码扫描结果:$resultTxt", LogTag.APP)
                urlInit(resultTxt, "二维码内容无法识别！")
            } else {
                with(ToastManager) {
                    this@LoginActivity.showToast(result.tip())
                }
            }
        }
        vBinding.cloudCtv.text = spannableStringBuilder
        vBinding.cloudCtv.movementMethod = LinkMovementMethod.getInstance()
        // The saved agreement state is restored only while the checkbox is visible.
        vBinding.cloudCb.isChecked = readPreference<Boolean>("AGREE_CLOUD") as Boolean && vBinding.cloudCb.isVisible
        vBinding.cloudCb.expandClickView(dpToPx(15))
        vBinding.cloudAuth.setOnClickListener{
            vBinding.cloudCb.isChecked = !vBinding.cloudCb.isChecked
        }
        vBinding.checkPwd.setOnCheckedChangeListener { _, isChecked ->
            SharePreferenceUtil.putSync("IS_REMEMBER", isChecked)
            vBinding.checkPwdTv.setTextColor(getXColor(if (isChecked) color.schedule_main else color.black))
        }
        vBinding.endTagTv.text = getEndTag()
        vBinding.endTagTv.tag = 0
        // 3 秒内连续点击 8 次切换环境
        vBinding.endTagTv.setOnClickListener(object : View.OnClickListener {
            // The first tap opens a 3000 ms window, and taps inside it raise clickCount. Once
            // clickCount reaches 8, the next tap, with no time check, flips IS_SWITCH_ENVIRONMENT
            // and resets. A tap after the window closes with fewer than 8 restarts the count. From
            // a fresh start that is 10 taps, with taps 2 to 9 inside 3000 ms of tap 1.
            private var firstClickTime: Long = 0
            private var clickCount = 0

            override fun onClick(v: View) {
                if (clickCount < 8 && System.currentTimeMillis() - firstClickTime < 3000) {
                    clickCount++
                    return
                }
                if (clickCount < 8) {
                    firstClickTime = System.currentTimeMillis()
                    clickCount = 0
                    return
                }
                clickCount = 0
                firstClickTime = 0
                val curStatus = readPreference<Boolean>("IS_SWITCH_ENVIRONMENT") as Boolean
                SharePreferenceUtil.putSync("IS_SWITCH_ENVIRONMENT", !curStatus)
                with(ToastManager) {
                    this@LoginActivity.showToast("切换环境成功")
                }
            }
        })
        // All of these go to onClick, which first blocks them when no BASEURL is saved.
        arrayOf(
            vBinding.codeLoginTv, vBinding.fPwdTv, vBinding.codeTv, vBinding.submitTv, vBinding.registerTv, vBinding.guideBg, vBinding.pwdHs,
            vBinding.loginByQywxTv, vBinding.pwdLoginTv, vBinding.loginByDdTv, vBinding.caLogin2Tv, vBinding.caSubmitTv, vBinding.topBack
        )
            .forEach {
                it.setOnClickListener(this)
            }
        setPwdVisibleAndInVisible(vBinding.pwdTv, vBinding.pwdHs, com.tortalix.mmcp.R.drawable.pwd_hide, com.tortalix.mmcp.R.drawable.pwd_show)
        vBinding.guideBt.setOnClickListener {
            vBinding.scanIv.setCardBackgroundColor(getXColor(android.R.color.transparent))
            vBinding.guideGroup.isVisible = false
        }
        vBinding.scanIv.setOnClickListener {
            // While the guide overlay shows, scanning is blocked until guideBt dismisses it.
            if (vBinding.guideGroup.isVisible) {
                return@setOnClickListener
            }
            scanBarcodeCustomLayout()
        }
        vBinding.submitOther.setOnClickListener(iconOnclick)
        checkNetConfigState(true)

        // Computed once from the field's text at bind time, not re-read as the user types.
        val enable = !vBinding.phoneTv.text.toString().isPhoneNumber()
        //监听电话号码事件
        checkEnableTv(vBinding.phoneTv, vBinding.pwdTv, vBinding.submitTv, vBinding.codeTv,
            isAllowNo = { enable }, isLogin = true) {
            // Only edits to the phone field trigger the mobile-info lookup.
            if (it == vBinding.phoneTv) {
                checkPhoneInfo()
            }
        }

    }

    private fun resetSubmitOther() {
        vBinding.submitOther.background = vBinding.submitOtherIv.drawable
        vBinding.submitOther.text = ""
    }

    private fun checkPhoneInfo() {
        // Looks up the number only when isLegalPhone reports no error and HTTP is not yet
        // initialised.
        if (vBinding.phoneTv.text.toString().isLegalPhone() == null && !AppRepository.isInitHttp)
            loginViewModel.mobileInfo(vBinding.phoneTv.text.toString())
    }

    private fun showEmpChoice() {
        loginViewModel.getInitConfig()
    }

    override fun onClick(v: View) {
        // With no saved base URL, every click clears the password and shows the guide instead of
        // acting.
        if ((readPreference<String>("BASEURL") as String).isEmpty()) {
            vBinding.pwdTv.setText("")
            vBinding.guideGroup.isVisible = true
            return
        }
        when (v) {
            vBinding.codeLoginTv -> {
                changeCodeStatus(true)
            }
            vBinding.pwdLoginTv -> {
                changeCodeStatus(false)
            }
            vBinding.fPwdTv -> {
                navigationActivity(
                    ForgetActivity::class.java, getString(R.string.login_text_7),
                    mapOf("phone" to vBinding.phoneTv.text.toString())
                )
            }
            vBinding.codeTv -> {
                loginViewModel.getVerifyCode( vBinding.phoneTv.text.toString(),false)
            }
            vBinding.submitTv -> {
                //密码登录
                vBinding.loginError.setVisible(false)
                dismissInputPanel()
                login()
            }
            vBinding.caSubmitTv -> {
                // isLegalPhone returns a tip string for an invalid number; that tip is shown and
                // the CA login is skipped.
                vBinding.phoneTv.text.toString().isLegalPhone()?.apply {
                    val tip = this
                    with(ToastManager) {
                        this@LoginActivity.showToast(tip, ToastManager.ToastType.WARN)
                    }
                    return
                }
                vBinding.loginError.setVisible(false)
                dismissInputPanel()
                loginCa()
            }

            vBinding.checkPwdTv -> vBinding.checkPwd.isChecked = !vBinding.checkPwd.isChecked
            vBinding.guideBg -> {}
            vBinding.registerTv -> {
                // Defaults to false when no config is loaded.
                val isInvitation = loginViewModel.configState.successValue?.let {
                    it.loginConfig?.invitation == true
                }?:false
                navigationActivity(
                    PhoneActivity::class.java,
                    params = mapOf("IS_INVITATION" to isInvitation, "phone" to vBinding.phoneTv.text.toString())
                )
            }
            vBinding.loginByQywxTv -> loginByQywx()
            vBinding.loginByDdTv -> {
                authDD.authLogin()
            }
            vBinding.caLogin2Tv -> {
                navigationActivity(CAEmployeeNoActivity::class.java)
            }
            vBinding.topBack->{
                vBinding.topBack.isVisible = false
                vBinding.loginOther.isVisible = true
                vBinding.thirdDmcLoginLl.isVisible = true
                // Rebuilds the third-party layout from config after leaving the account form.
                setLoginConfigState()
            }
        }

    }

    private fun login() {
        // On the cloud base URL, unless the hidden switch is on, login starts with a mobile-info
        // lookup rather than a direct password login.
        val isSwitchEnvironment = readPreference<Boolean>("IS_SWITCH_ENVIRONMENT") as Boolean
        if (loginViewModel.isCloudBaseUrl() && !isSwitchEnvironment){
            loginViewModel.mobileInfoNew(vBinding.phoneTv.text.toString())
        }else{
            // Text that is not a phone number is sent as an employee number. The code field's
            // visibility tells the view model whether the pwd field holds a code.
            val isValidatePhone = !vBinding.phoneTv.text.toString().isPhoneNumber()
            loginViewModel.loginForPwd(vBinding.phoneTv.text.toString(), vBinding.pwdTv.text.toString(),vBinding.codeTv.isVisible,isEmpNo = isValidatePhone)
        }
    }

    private fun loginByQywx() {
        // Aborts with a toast when the com.tencent.wework package is missing.
        if (!isAppInstall("com.tencent.wework")){
            with(ToastManager) {
                this@LoginActivity.showToast("此功能需要先安装企业微信", ToastManager.ToastType.FAIL)
            }
            return
        }
        // 企业微信配置以密文下发，逐项解密
        val qywx = ConfigQywx("", "", "", "")
        configQywx?.schema?.let {
            qywx.schema = EncryptUtil.decryptStringAESX(it, "QYWX_CONFIG_KEY_PLACEHOLDER")
        }
        configQywx?.appid?.let {
            qywx.appid = EncryptUtil.decryptStringAESX(it, "QYWX_CONFIG_KEY_PLACEHOLDER")
        }
        configQywx?.agentid?.let {
            qywx.agentid = EncryptUtil.decryptStringAESX(it, "QYWX_CONFIG_KEY_PLACEHOLDER")
        }
        // 注册接收企业微信回传结果的广播
        val api = WWAPIImpl(this)
        val schema = qywx.schema
        val filter = IntentFilter()
        // The receiver is registered for the decrypted schema as both data scheme and action, so
        // the app's reply reaches it.
        filter.addDataScheme(schema)
        filter.addAction(schema)
        api.a.registerReceiver(api.d, filter)
        api.b = schema
        val req = WWAuthMessage.Req()
        req.sch = qywx.schema
        req.appId = qywx.appid
        req.agentId = qywx.agentid
        req.state = "dd"
        // errCode 0 sends the returned auth code as loginForPwd's fourth argument with empty phone
        // and password. -1 and 1 only show toasts, and other codes are ignored.
        val callback = IWWAPIEventHandler { message ->
            if (message is WWAuthMessage.Resp) {
                when (message.errCode) {
                    0 -> {
                        with(ToastManager) {
                            this@LoginActivity.showToast("登录成功", ToastManager.ToastType.SUCCESS)
                        }
                        loginViewModel.loginForPwd(
                            "",
                            "",
                            false,
                            message.code
                        )
                    }
                    -1 -> {
                        with(ToastManager) {
                            this@LoginActivity.showToast("登录取消", ToastManager.ToastType.WARN)
                        }
                    }
                    1 -> {
                        with(ToastManager) {
                            this@LoginActivity.showToast("登录失败", ToastManager.ToastType.FAIL)
                        }
                    }
                }
            }
        }
        // 拉起企业微信进行授权
        val context = api.a
        val apiIntent = Intent("com.tencent.wework.apihost")
        apiIntent.setClassName("com.tencent.wework", "com.tencent.wework.apihost.WWAPIActivity")
        // The intent opens WWAPIActivity with a broadcast PendingIntent back to the API's receiver
        // class.
        apiIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
        try {
            req.setContext(context)
            apiIntent.putExtras(BaseMessage.pack(req))
            apiIntent.putExtra(
                "PendingIntent",
                PendingIntent.getBroadcast(context, 0, Intent(context, api.d.javaClass), PendingIntent.FLAG_UPDATE_CURRENT)
            )
            context.startActivity(apiIntent)
        } catch (e: Throwable) {
            // If packing or launching throws, the method returns before the callback is stored, so
            // no reply is handled.
            return
        }
        // The callback is stored under the request's transaction only after a successful launch.
        api.c.put(req.transaction, callback)
    }

    private var configQywx : ConfigQywx? = null

    /**
     * The CA provider is configured with caAppId and caDomain (empty when no config) before
     * caLogin runs with the phone field text.
     */
    private fun loginCa() {
        CAManager.initContext(this)
        CAManager.getCaProvider().initConfig(
            loginViewModel.configState.successValue?.caAppId.nullTOEmpty(),
            loginViewModel.configState.successValue?.caDomain.nullTOEmpty()
        )
        loginViewModel.caLogin(vBinding.phoneTv.text.toString())
    }

    /**
     * Created on first use with the ddParams the view model holds at that moment; later changes
     * are not seen.
     */
    private val authDD: IDDAuthApi by lazy {
        DDAuthApiFactory.createDDAuthApi(
            this@LoginActivity,
            loginViewModel.ddParams
        )
    }

    private fun scanBarcodeCustomLayout() {
        vBinding.loginError.setVisible(false)
        // Both the granted and denied location outcomes continue to the camera request.
        checkLocationPermission({requestCameraPermission()}, {requestCameraPermission()})
    }

    private fun requestCameraPermission() {
        checkCameraPermission { granted ->
            if (granted) {
                val bundle = Bundle()
                // The scanner receives this fixed path under TEST_URL.
                bundle.putString("TEST_URL", "app/plat/basic/api/v1/application/init/config")
                barcodeLauncher.launch(XScanPosition(bundle))
            }
        }
    }

    /**
     * A null url does nothing. Otherwise the checks run in order: a rejected domain shows msg, a
     * URL equal to the current one after keepEndSlash shows "配置无更新", and a failed init shows msg.
     * Only a URL passing all three reloads the config.
     */
    internal fun urlInit(url: String?, msg: String = "服务地址不合法") {
        if (url != null) {
            fromScanUrl = url
            if (isLegalDomain(url) != null) {
                with(ToastManager) {
                    this@LoginActivity.showToast(msg)
                }
                return
            }
            if (AppRepository.baseUrl.keepEndSlash() == url.keepEndSlash()) {
                with(ToastManager) {
                    this@LoginActivity.showToast("配置无更新")
                }
                return
            }
            if (!AppRepository.initBaseUrl(url)) {
                with(ToastManager) {
                    this@LoginActivity.showToast(msg)
                }
                return
            }
            loginViewModel.getInitConfig()
        }
    }

    override fun onDestroy() {
        // Releases the spans of the lazy agreement text when the screen is destroyed.
        spannableStringBuilder.clear()
        spannableStringBuilder.clearSpans()
        super.onDestroy()
    }

    /**
     * 云AI授权+授权协议
     */
    private val spannableStringBuilder by lazy {
        // The text is the translated label followed by the bracketed agreement title, made
        // clickable through getClickSpanString with privacy_6.
        SpannableStringBuilder(TranslateUtil.translate("云AI使用授权")).append(
            getClickSpanString(
                "《" + TranslateUtil.translate("授权协议") + "》",
                getString(R.string.privacy_6)
            ))
    }

    override fun onEvent(code: String?, data: Any?) {
        // Other event codes are ignored.
        when (code) {
            "FINISH_LOGIN_PAGE" -> finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        XLog.d(
            "onActivityResult: $requestCode $resultCode",
            LogTag.OTHER
        )
        when (requestCode) {
            // Only request code 1000 with RESULT_OK closes the screen.
            1000 -> if (resultCode == RESULT_OK) {
                finish()
            }
            else -> {}
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // DDAuthActivity delivers its result here. Only intents flagged with DDLOGIN are handled,
        // and an empty code gives a failure toast.
        val ddLogin = readMapParam<Boolean>(intent, DDAuthActivity.DDLOGIN)
        if (ddLogin == true){
            val code = readMapParam<String>(intent, DDAuthActivity.AUTH_CODE).nullTOEmpty()
            if (code.isNotEmpty()){
                loginViewModel.ddLogin(code)
            }else{
                with(ToastManager) {
                    this@LoginActivity.showToast("登录失败")
                }
            }
        }
    }

    /**
     * 读取本地存储的值，存在随机密钥时先解密，再按目标类型转换
     */
    private inline fun <reified T : Any> readPreference(key: String): T? {
        // A missing key reads as an empty string, which is decrypted first when randomKey is set.
        var value = SharePreferenceUtil.preferences.getString(key, "").nullTOEmpty()
        if (SharePreferenceUtil.randomKey.isNotEmpty()) {
            value = EncryptUtil.decryptStringAES(value, SharePreferenceUtil.randomKey).nullTOEmpty()
        }
        return try {
            // Int gives -1 for empty or non-numeric text. Boolean is true only for exactly "true",
            // with empty or other text giving false. Any other type is parsed as JSON with Gson,
            // and an exception there returns null.
            when {
                T::class == Int::class && value.isEmpty() -> -1 as T
                T::class == Int::class -> (value.toIntOrNull() ?: -1) as T
                T::class == String::class -> value as T
                T::class == Boolean::class && value.isEmpty() -> false as T
                T::class == Boolean::class -> (value.toBooleanStrictOrNull() ?: false) as T
                else -> Gson().fromJson(value, T::class.java)
            }
        } catch (e: Exception) {
            if (libBaseIsDebug) {
                e.printStackTrace()
            }
            null
        }
    }

    /**
     * 读取页面参数，类型不符时返回 null
     */
    private inline fun <reified T> readMapParam(intent: Intent, key: String): T? {
        return try {
            // The reified cast is checked, so a value of another type throws, is caught, and
            // yields null, as does a missing params map.
            getMapParams(intent)?.get(key) as T?
        } catch (e: Exception) {
            if (libBaseIsDebug) {
                e.printStackTrace()
            }
            null
        }
    }
}
