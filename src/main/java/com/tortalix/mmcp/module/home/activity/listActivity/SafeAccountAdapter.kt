/*
 * Builds the account and security menu, whose rows depend on runtime checks and a stored login
 * configuration. initContext reads the profile-tab flag from the hosting activity and checks
 * biometric status. It then decrypts and parses LOGIN_CONFIG to set the feature flags, and list
 * rebuilds its labels from those flags each time it is read. Clicks are routed by label rather
 * than by position, so they hit the right target whichever optional rows are present. Until
 * initContext runs, the flags keep their defaults: profile hidden, all others shown.
 */
package com.tortalix.mmcp.module.home.activity.listActivity

import android.content.Context
import com.google.gson.Gson
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.libBaseIsDebug
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libcommon.R
import com.tortalix.libmmcpcommon.bean.LoginConfig
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.mmcp.module.home.activity.ProfileActivity
import com.tortalix.mmcp.module.login.activity.ModifyPwdActivity
import com.tortalix.mmcp.util.CertificationHelper

class SafeAccountAdapter(override val title: String="账号与安全"):ConfigListAdapter{
    private var isEnableProfile = false
    /**
     * This is the device-side check. The fingerprint row needs both this flag and isEnableFinger
     * from the config.
     */
    private var isFinger= true
    private var isEnableBiometric = true
    private var isEnableGesture = true
    private var isEnableFinger = true

    override val list: List<String>
        get(){
            // Change password always comes first, and the other rows are appended in a fixed
            // order. For example, with profile off, biometric on, fingerprint unsupported and
            // gesture on, the list is change password, face login, gesture login.
            val list= arrayListOf<String>("修改密码")
            if (isEnableProfile) {
                list.add("个人资料")
            }
            if (isEnableBiometric){
                list.add("面容登录")
            }
            if (isFinger&&isEnableFinger){
                list.add("指纹登录")
            }
            if (isEnableGesture){
                list.add( "手势登录")
            }

            return list
        }
    override fun initContext(baseActivity: ConfigListActivity) {
        isEnableProfile =  baseActivity.isProfileTabDisplay()
        // A device that has biometrics but none enrolled still counts. Any other status hides the
        // fingerprint row.
        isFinger =  with(CertificationHelper) { baseActivity.checkBiometricSupport() }== CertificationHelper.BiometricStatus.SUPPORTED
                || with(CertificationHelper) { baseActivity.checkBiometricSupport() }== CertificationHelper.BiometricStatus.NONE_ENROLLED
        val loginConfig =
            if (SharePreferenceUtil.randomKey.isNotEmpty()){
                EncryptUtil.decryptStringAES(
                    SharePreferenceUtil.preferences.getString("LOGIN_CONFIG",
                        ""
                    ).nullTOEmpty(),
                    SharePreferenceUtil.randomKey
                ).nullTOEmpty()
            }else{
                SharePreferenceUtil.preferences.getString("LOGIN_CONFIG", "").nullTOEmpty()
            }
        // A parse failure is caught here, so the flags keep their earlier values instead of the
        // screen failing. An empty stored string makes Gson return null, which also leaves the
        // flags unchanged.
        val result = runCatching {

            Gson().fromJson<LoginConfig>(
                loginConfig,
                LoginConfig::class.java
            )
        }
        result.exceptionOrNull()
            ?.let {
                //获取配置失败
                if (libBaseIsDebug){
                    XLog.d("toObject异常: ${it.message}", LogTag.OTHER)
                }
            }
        result.getOrNull()?.let {
            // If parsing succeeds but loginConfig is null, each comparison with true is false, so
            // the face, fingerprint and gesture rows are all hidden.
            isEnableGesture= it.loginConfig?.enabledGesture==true
            isEnableBiometric= it.loginConfig?.enabledBiometric==true
            isEnableFinger= it.loginConfig?.enableFingerprint==true
        }
    }

    override fun onItemClick(
        context: Context,
        position: Int,
        commonViewModel: CommonViewModel
    ) {

       when(list[position]){

           "个人资料" -> {
               context.navigationActivity(ProfileActivity::class.java)
           }
           "修改密码" -> {
               context.navigationActivity(ModifyPwdActivity::class.java,context.getString(R.string.modify_title))
           }
           "手势登录" -> {
               // Each login-method row reopens ConfigListActivity with its own numeric argument.
               context.navigationActivity(ConfigListActivity::class.java, 6)
           }
           "指纹登录" -> {
               context.navigationActivity(ConfigListActivity::class.java, 5)
           }
           "面容登录" -> {
               context.navigationActivity(ConfigListActivity::class.java, 7)
           }
       }
    }

}
