package com.tortalix.libmmcpcommon.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.gson.Gson
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.exception.AppException
import com.tortalix.libbase.base.helper.SafeCheckHelper
import com.tortalix.libbase.base.helper.ScreenShotHelper
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.FontScaleManager
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libjsbridge.IBrowser
import com.tortalix.libmmcpcommon.components.FloatComponents
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.tortalix.libmmcpcommon.utils.restoreLanguageEnabled
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * The application base of the app: what the app module supplies (screens, keys, urls, version), and the
 * start-up of the shared libraries. Tracks the resumed activity for the screenshot notice, the network
 * alert and the floating windows.
 */
abstract class CommonAPP : Application() {
    abstract val launchActivity: Class<out BaseActivity<*>>
    abstract val mainActivity: Class<out BaseActivity<*>>
    abstract val loginActivity: Class<out BaseActivity<*>>
    abstract val realRecognitionActivity: Class<out BaseActivity<*>>
    abstract val isDebug: Boolean
    abstract val appKey: String
    abstract val cloudUrl: String
    abstract fun defaultUrl(): String
    abstract val versionName: String
    abstract val commitID: String

    /** The floating speech ball was tapped. */
    abstract fun onSpeechFloatClick(activity: Activity)
    abstract fun switchCampus(activity: BaseActivity<*>)
    abstract fun hideTabLayout(show: Boolean, activity: BaseActivity<*>)

    /** The resumed activity, null while none is. */
    var topActivity: BaseActivity<*>? = null
        private set

    private val floatComponents = FloatComponents()
    private var isFloat = false
    private val screenShotHandleHelper by lazy { ScreenShotHandleHelper() }

    /** The shared Koin definitions: the default Gson. */
    protected val commonModuleS: Module = module { single { Gson() } }

    override fun onCreate() {
        super.onCreate()
        AppException.init(this, isDebug, javaClass.simpleName)
        ToastManager.initApp(this)
        FontScaleManager.init()
        XLog.initLog()
        SafeCheckHelper.init(this, isDebug)
        AppRepository.initNetConfig(this)
        restoreLanguageEnabled()
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {
                topActivity = activity as? BaseActivity<*>
                screenShotHandleHelper.setTopActivity(activity)
                ScreenShotHelper.registerScreenCallback(activity)
                showFloatWindows(activity)
            }

            override fun onActivityPaused(activity: Activity) {
                if (topActivity == activity) topActivity = null
                screenShotHandleHelper.clearTopActivity(activity)
                ScreenShotHelper.unRegisterScreenCallback(activity)
                // the windows belong to the activity's window: rebuilt on the next resumed one
                floatComponents.recycle()
            }

            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * Called once the user has agreed to the privacy terms: starts what reads the device (screenshot and
     * screen-record detection, tied to the app being in the foreground). [forceHideRegister] is the
     * store-review flag; nothing here depends on it.
     */
    fun initAgreeLater(forceHideRegister: Boolean) {
        ScreenShotHelper.init(this, mScreenListener = screenShotHandleHelper)
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleObserver())
    }

    /** Meeting-mode speech recognition went to (true) or came back from (false) its floating bubble. */
    fun setFloat(isFloat: Boolean) {
        this.isFloat = isFloat
        if (isFloat) topActivity?.let { showFloatWindows(it) }
        else floatComponents.dismissRealRecognitionWindow()
    }

    private fun showFloatWindows(activity: Activity) {
        // browser pages offer the way back home, unless the page asks not to
        if (activity is IBrowser && activity.isShowFloatHome()) {
            floatComponents.initHomeView(activity, mainActivity)
        }
        if (isFloat && activity.javaClass != realRecognitionActivity) {
            floatComponents.initRealRecognitionView(activity, realRecognitionActivity)
        }
        if (activity.javaClass == mainActivity &&
            AppRepository.workInfo?.data?.properties?.enableSpeechCmd == true
        ) {
            floatComponents.initSpeechView(activity) { onSpeechFloatClick(activity) }
        }
    }
}
