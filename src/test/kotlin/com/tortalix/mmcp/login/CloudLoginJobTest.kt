package com.tortalix.mmcp.login

import com.tortalix.libmmcpcommon.await
import com.tortalix.libbase.base.util.AppStateUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.mmcp.app.App
import com.tortalix.mmcp.module.login.activity.LoginActivity
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer

/** J-10 under App: its cloud address is the setting CLOUDURL, pointed at the stand-in server, which the login screen starts on (BASEURL). */
@RunWith(RobolectricTestRunner::class)
class CloudLoginJobTest {
    @After
    fun tearDown() {
        SharePreferenceUtil.clear("CLOUDURL")
        StandInServer.stop()
    }

    // J-10: on the cloud server the account's hospitals are looked up first; with one hospital it logs in there.
    @Test
    fun j10_cloudLogin() {
        val server = StandInServer.start(0)
        AppStateUtil.setStateNormal()
        SharePreferenceUtil.putSync("CLOUDURL", server)
        SharePreferenceUtil.putSync("BASEURL", server)
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        await("login config") { a.vBinding.hospitalTv.text.isNotEmpty() }
        a.vBinding.phoneTv.setText("13800000002")
        a.vBinding.pwdTv.setText("Nurse#2024")
        a.vBinding.submitTv.performClick()
        await("hospitals") { a.loginViewModel.mobileInfo.successValue?.size == 1 }
        await("main screen") { shadowOf(a).peekNextStartedActivity()?.component?.className == (RuntimeEnvironment.getApplication() as App).mainActivity.name }
    }
}
