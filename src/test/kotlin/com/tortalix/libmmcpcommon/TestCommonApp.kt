package com.tortalix.libmmcpcommon

import android.app.Activity
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libcommon.databinding.LayoutHomeBinding
import com.tortalix.libmmcpcommon.app.CommonAPP

/** The shared start-up of CommonAPP with test screens; a debug build, so the device safety check is not run. */
class TestCommonApp : CommonAPP() {
    class Page : BaseActivity<LayoutHomeBinding>()
    class Login : BaseActivity<LayoutHomeBinding>()
    class Main : BaseActivity<LayoutHomeBinding>()

    override val launchActivity: Class<out BaseActivity<*>> = Page::class.java
    override val mainActivity: Class<out BaseActivity<*>> = Main::class.java
    override val loginActivity: Class<out BaseActivity<*>> = Login::class.java
    override val realRecognitionActivity: Class<out BaseActivity<*>> = Page::class.java
    override val isDebug = true
    override val appKey = "mmop-phone"
    override var cloudUrl = "http://127.0.0.1:9/"
    override fun defaultUrl() = "http://127.0.0.1:9/"
    override val versionName = "3.0.16"
    override val commitID = "test"
    var speechClicks = 0
    override fun onSpeechFloatClick(activity: Activity) { speechClicks++ }
    override fun switchCampus(activity: BaseActivity<*>) {}
    override fun hideTabLayout(show: Boolean, activity: BaseActivity<*>) {}
}
