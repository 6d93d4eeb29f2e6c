package com.tortalix.mmcp.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.mmcp.R
import com.tortalix.mmcp.app.App
import com.tortalix.mmcp.ddauth.DDAuthActivity
import com.tortalix.mmcp.module.login.activity.ForgetActivity
import com.tortalix.mmcp.module.login.activity.LoginActivity
import com.tortalix.mmcp.module.login.activity.ModifyPwdActivity
import com.tortalix.mmcp.module.login.activity.PhoneActivity
import com.tortalix.mmcp.module.login.activity.SplashActivity
import com.tortalix.mmcp.module.login.activity.VerifyCodeActivity
import com.tortalix.mmcp.util.CertificationHelper
import com.tortalix.mmcp.module.home.activity.GestureVerifyActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StandInServer

/**
 * Login jobs from the start against the stand-in server. The start itself stops at the safety check under
 * Robolectric (unsigned build, see README), so these begin behind it, where SplashActivity's jumpLogin would go.
 * PENDING: not compiled until App and the login screens are in the build.
 */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    private lateinit var server: String

    @Before
    fun setUp() {
        server = StandInServer.start(0)
        SharePreferenceUtil.putSync("IS_AGREE", true)
        SharePreferenceUtil.putSync("BASEURL", server)
    }

    @After
    fun tearDown() = StandInServer.stop()

    private fun await(what: String, cond: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out: $what")
    }

    private fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), cls)): T =
        Robolectric.buildActivity(cls, intent).setup().get()

    private fun next(a: Activity) = shadowOf(a).peekNextStartedActivity()

    private fun login(): LoginActivity = start(LoginActivity::class.java).also { a ->
        await("login config") { a.vBinding.submitTv.isVisible() || a.vBinding.phoneTv.isShown }
    }

    private fun View.isVisible() = visibility == View.VISIBLE

    // J-01: a first start asks for the privacy agreement; agreeing stores IS_AGREE.
    @Test
    fun j01_startAsksPrivacyAgreement() {
        SharePreferenceUtil.clear("IS_AGREE")
        val splash = start(SplashActivity::class.java)
        await("agreement dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        assertEquals(splash.getString(R.string.privacy_3), shadowOf(dialog).title.toString())
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        await("IS_AGREE") { SharePreferenceUtil.preferences.getString("IS_AGREE", "") == "true" }
    }

    // J-03: account + password opens the main screen; a wrong password shows the server's message instead.
    @Test
    fun j03_passwordLogin_andWrongPassword() {
        val a = login()
        a.vBinding.phoneTv.setText("13800000002")
        a.vBinding.pwdTv.setText("wrong-pass")
        a.vBinding.submitTv.performClick()
        await("error shown") { a.vBinding.loginError.isShown && a.vBinding.loginError.text.isNotEmpty() }
        a.vBinding.pwdTv.setText("Nurse#2024")
        a.vBinding.submitTv.performClick()
        await("main screen") { next(a)?.component?.className == (a.application as App).mainActivity.name }
    }

    // J-04: phone + SMS code.
    @Test
    fun j04_codeLogin() {
        val a = login()
        a.vBinding.codeLoginTv.performClick()
        a.vBinding.phoneTv.setText("13800000002")
        a.vBinding.codeTv.performClick()
        await("code sent") { StandInServer.lastSmsCode("13800000002") != null }
        a.vBinding.pwdTv.setText(StandInServer.lastSmsCode("13800000002"))
        a.vBinding.submitTv.performClick()
        await("main screen") { next(a)?.component?.className == (a.application as App).mainActivity.name }
    }

    // J-05: an account with two employee numbers is asked which one.
    @Test
    fun j05_pickEmployeeNumber() {
        val a = login()
        a.vBinding.phoneTv.setText("13800000001")
        a.vBinding.pwdTv.setText("Passw0rd!")
        a.vBinding.submitTv.performClick()
        await("choice dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
    }

    // J-06: moved to src/test/kotlin/.../PasswordJobsTest.kt

    // J-08: self-register: phone -> 6-digit code -> main screen.
    @Test
    fun j08_register() {
        val p = start(PhoneActivity::class.java)
        p.vBinding.phone.setText("13900000009")
        p.vBinding.checkPrivacy.isChecked = true
        p.vBinding.submitTv.performClick()
        await("code page") { next(p)?.component?.className == VerifyCodeActivity::class.java.name }
        val v = start(VerifyCodeActivity::class.java, next(p)!!)
        v.vBinding.vcEt1.setText(StandInServer.lastSmsCode("13900000009"))
        await("main screen") { next(v)?.component?.className == (v.application as App).mainActivity.name }
    }

    // J-11: DingTalk answers DDAuthActivity with an auth code; LoginActivity logs in with it.
    @Test
    fun j11_dingTalkLogin() {
        val dd = start(DDAuthActivity::class.java, Intent(RuntimeEnvironment.getApplication(), DDAuthActivity::class.java).putExtra("authCode", "dd-lisi"))
        val forward = next(dd)!!
        assertEquals(LoginActivity::class.java.name, forward.component!!.className)
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup()
        a.newIntent(forward)
        await("main screen") { next(a.get())?.component?.className == (a.get().application as App).mainActivity.name }
    }

    // J-14: with a gesture set, the unlock at start opens the gesture screen.
    @Test
    fun j14_gestureUnlock() {
        SharePreferenceUtil.putSync("GESTURE_INDEX", "0124")
        val a = login()
        var failed = false
        CertificationHelper(a, object : CertificationHelper.AuthenticateCallback {
            override fun authSuccess() {}
            override fun authFail() { failed = true }
        }).gestureAuthenticate()
        assertTrue(!failed && next(a)?.component?.className == GestureVerifyActivity::class.java.name)
    }
}
