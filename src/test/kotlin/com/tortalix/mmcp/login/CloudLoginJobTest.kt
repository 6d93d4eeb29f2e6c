package com.tortalix.mmcp.login

import android.os.Looper
import com.tortalix.libbase.base.util.AppStateUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libjsbridge.model.WebModel
import com.tortalix.libmmcpcommon.TestCommonApp
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.tortalix.mmcp.module.login.activity.LoginActivity
import com.tortalix.mmcp.module.login.model.LoginViewModel
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.server.StandInServer

/** J-10 under the test application: App's cloud URL is fixed, TestCommonApp's is pointed at the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = TestCommonApp::class)
class CloudLoginJobTest {
    @After
    fun tearDown() {
        stopKoin()
        StandInServer.stop()
    }

    private fun await(what: String, cond: () -> Boolean) {
        repeat(1200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out: $what")
    }

    // J-10: on the cloud server the account's hospitals are looked up first; with one hospital it logs in there.
    @Test
    fun j10_cloudLogin() {
        val server = StandInServer.start(0)
        AppStateUtil.setStateNormal()
        SharePreferenceUtil.putSync("BASEURL", server)
        (RuntimeEnvironment.getApplication() as TestCommonApp).cloudUrl = server
        startKoin { modules(module { viewModel { LoginViewModel(AppRepository) }; viewModel { CommonViewModel(AppRepository) }; viewModel { WebModel(AppRepository) } }) }
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        await("login config") { a.vBinding.hospitalTv.text.isNotEmpty() }
        a.vBinding.phoneTv.setText("13800000002")
        a.vBinding.pwdTv.setText("Nurse#2024")
        a.vBinding.submitTv.performClick()
        await("hospitals") { a.loginViewModel.mobileInfo.successValue?.size == 1 }
        await("main screen") { shadowOf(a).peekNextStartedActivity()?.component?.className == TestCommonApp.Main::class.java.name }
    }
}
