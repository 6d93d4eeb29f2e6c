/*
 * Sets up the application for the shared base class, which reads the screens, host address and
 * version values from its overrides. At start-up, onCreate registers the audio converter and
 * recorder, starts dependency injection and installs the handler for spoken commands. The main
 * screen and the cloud host are worked out again on each read, from stored work information and
 * preferences. The base-class callbacks at the end act only when the given activity is of the
 * expected screen type and do nothing otherwise.
 */
package com.tortalix.mmcp.app

import android.app.Activity
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.DefaultIconConfigProvider
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.LauncherIconUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.call
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libjsbridge.model.PcmConverterRegistry
import com.tortalix.libjsbridge.util.RecordUtil
import com.tortalix.libjsbridge.util.SpeechHandler
import com.tortalix.libjsbridge.util.openLink
import com.tortalix.libmmcpcommon.app.CommonAPP
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.tortalix.libmmcpcommon.utils.clearCache
import com.tortalix.libmmcpcommon.utils.exitUser
import com.tortalix.libmmcpcommon.utils.shareApp
import com.tortalix.mmcp.di.viewModels
import com.tortalix.mmcp.module.home.activity.FragmentPo
import com.tortalix.mmcp.module.home.activity.MainNewActivity
import com.tortalix.mmcp.module.home.activity.NetStateActivity
import com.tortalix.mmcp.module.home.activity.VersionInfoActivity
import com.tortalix.mmcp.module.home.activity.listActivity.ConfigListActivity
import com.tortalix.mmcp.module.login.activity.LoginActivity
import com.tortalix.mmcp.module.login.activity.ModifyPwdActivity
import com.tortalix.mmcp.module.login.activity.SplashActivity
import com.tortalix.mmcp.module.wintalk.RealRecognitionActivity
import com.tortalix.mmcp.util.Mp3ToPcmConverter
import org.koin.android.logger.AndroidLogger
import org.koin.core.context.startKoin

class App : CommonAPP() {

    override val launchActivity: Class<out BaseActivity<*>> = SplashActivity::class.java
    /**
     * A changed work info picks a different screen on the next read. A missing work info, data or
     * flag falls back to MainActivity.
     */
    override val mainActivity: Class<out BaseActivity<*>>
        get() {
            // 仅当工作信息标记为新版时使用新版主页
            val isNewVersion = AppRepository.getWorkInfo()?.data?.isNewVersion ?: false
            return if (isNewVersion) com.tortalix.mmcp.module.home.activity.MainNewActivity::class.java
            else com.tortalix.mmcp.module.home.activity.MainActivity::class.java
        }
    override val loginActivity: Class<out BaseActivity<*>> = LoginActivity::class.java
    override val realRecognitionActivity: Class<out BaseActivity<*>> = RealRecognitionActivity::class.java
    override val isDebug: Boolean = false

    override val appKey: String = "YOUR_APP_KEY"
    // The cloud host: the setting CLOUDURL (stored as BASEURL is) when set, else the given address
    override val cloudUrl: String
        get() = SharePreferenceUtil.preferences.getString("CLOUDURL", "").nullTOEmpty()
            .let { if (SharePreferenceUtil.randomKey.isEmpty()) it else EncryptUtil.decryptStringAES(it, SharePreferenceUtil.randomKey).nullTOEmpty() }
            .ifEmpty { "https://app.example/" }
    /**
     * Delegates to cloudUrl, so the default address is the stored host when one is set, checked at
     * call time.
     */
    override fun defaultUrl(): String = cloudUrl
    override val versionName: String = "3.0.16"
    override val commitID: String = "71305f86"

    override fun onCreate() {
        super.onCreate()
        // 注册 MP3 → PCM 转换器
        PcmConverterRegistry.register(Mp3ToPcmConverter())
        // The recorder the meeting mode and the web pages record with
        RecordUtil.initRecord(this)
        // 注入桌面快捷方式图标配置
        LauncherIconUtil.configProvider = DefaultIconConfigProvider
        // Koin starts here with the viewModels and commonModuleS modules. The Android logger is
        // attached only when isDebug is true.
        startKoin{
            if (isDebug){
                logger(AndroidLogger())
            }
            modules(listOf(viewModels,commonModuleS))
        }
        // Gets the spoken command and the current activity. speechCmdNo picks the action, and any
        // number not listed here passes through with no effect.
        SpeechHandler.appOperation = { speechCmd, activity ->
            // 业务回调
            XLog.d("当前操作${speechCmd.speechCmdNo}:${speechCmd.speechCmdHandler}", LogTag.OTHER)
            when (speechCmd.speechCmdNo) {
                "SWITCH_HOSPITAL" -> {
                }

                "CALL_MOBILE_NO" -> call("")

                "SHARE_APP" -> {
                    // Shares the download page address, built by formatUrl from its relative path.
                    activity.shareApp(
                        AppRepository.formatUrl("mmcp-web-app/#/download", true)
                    )
                }

                "OPEN_MENU" -> {
                    if (speechCmd.speechCmdHandler.startsWith("my://platform/changePwd")) {
                        activity.navigationActivity(ModifyPwdActivity::class.java)
                    } else if (speechCmd.speechCmdHandler.startsWith("my://platform/version")) {
                        activity.navigationActivity(VersionInfoActivity::class.java)
                    } else if (speechCmd.speechCmdHandler.startsWith("my://platform/networkState")) {
                        activity.navigationActivity(NetStateActivity::class.java)
                    } else if (speechCmd.speechCmdHandler.startsWith("my://platform/privacy")) {
                        // The screen gets 4 as its extra navigation argument.
                        activity.navigationActivity(ConfigListActivity::class.java,4)                    } else if (speechCmd.speechCmdHandler.startsWith("my://platform/messageCenter")) {
                        // Reads the message-center address from the h5 config. If any link in the
                        // chain is null or the value is empty, the bundled message page path is
                        // opened instead.
                        val msgCenter = AppRepository.getWorkInfo()?.data?.properties?.h5Config?.msgCenter.nullTOEmpty()
                        activity.openLink(msgCenter.ifEmpty{"/html/components/message.html"})
                    }
                }

                "CACHE_CLEAR" -> activity.clearCache()
                "LOGOUT" -> exitUser(activity)
            }
        }
    }

    /**
     * Only MainNewActivity shows the speech dialog, so a float click from any other screen is
     * ignored.
     */
    override fun onSpeechFloatClick(activity: Activity) {
        (activity as? MainNewActivity)?.showSpeechDialog()
    }

    /**
     * Forwarded only when the activity is a FragmentPo; otherwise nothing happens.
     */
    override fun switchCampus(activity: BaseActivity<*>) {
        (activity as? FragmentPo)?.switchCampus()
    }

    /**
     * Passes the show flag on unchanged, and only when the activity is a FragmentPo.
     */
    override fun hideTabLayout(show: Boolean, activity: BaseActivity<*>) {
        (activity as? FragmentPo)?.hideTabLayout(show)
    }

}
