/*
 * Robolectric tests of the forgot-password and change-password screens against StandInServer.
 * Before each test, setUp puts the app state back to normal and points AppRepository at a fresh
 * server; tearDown stops it. Each test types into the screens' bound views, clicks submit, and
 * lets the main looper run so that answers from other threads land. It then reads the screen a
 * click started, or the one the application started, to decide pass or fail.
 */
package com.tortalix.mmcp.login

import android.os.Looper
import com.tortalix.libmmcpcommon.loginToStandIn
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.tortalix.libbase.base.util.AppStateUtil
import com.tortalix.mmcp.module.login.activity.ForgetActivity
import com.tortalix.mmcp.module.login.activity.LoginActivity
import com.tortalix.mmcp.module.login.activity.ModifyPwdActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer

/** J-06 and J-07. */
@RunWith(RobolectricTestRunner::class)
class PasswordJobsTest {
    @Before
    fun setUp() {
        AppStateUtil.setStateNormal()
        AppRepository.initBaseUrl(StandInServer.start(0))
    }

    @After
    fun tearDown() = StandInServer.stop()

    /**
     * Drains the main looper before each check, so callbacks posted by network threads run; the
     * limit is 200 rounds of 25 ms of sleep, about five seconds, and then it fails with the given
     * label.
     */
    private fun await(what: String, cond: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out: $what")
    }

    // J-06: forgot password; a wrong code is refused, the right one opens ModifyPwdActivity, whose reset logs out.
    @Test
    fun j06_forgotPassword_wrongCodeFirst() {
        val f = Robolectric.buildActivity(ForgetActivity::class.java).setup().get()
        val next = { shadowOf(f).peekNextStartedActivity() }
        f.vBinding.phoneTv.setText("13800000002")
        f.vBinding.codeTv.performClick()
        await("code sent") { f.vBinding.codeTv.tag == true }
        // Always differs from the server's last code: if that code is "000000", "111111" is typed
        // instead.
        f.vBinding.pwdTv.setText("000000".takeIf { it != StandInServer.lastSmsCode("13800000002") } ?: "111111")
        f.vBinding.submitTv.performClick()
        // No screen is expected, so a fixed 40 rounds (about one second) are run instead of
        // waiting on a condition.
        repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
        // peekNextStartedActivity does not consume the intent, so the later check still sees a
        // later start.
        assertEquals(null, next())
        f.vBinding.pwdTv.setText(StandInServer.lastSmsCode("13800000002"))
        f.vBinding.submitTv.performClick()
        await("modify pwd") { next()?.component?.className == ModifyPwdActivity::class.java.name }
        // nextStartedActivity consumes the ModifyPwdActivity intent and starts the screen with it,
        // so its extras arrive.
        val m = Robolectric.buildActivity(ModifyPwdActivity::class.java, shadowOf(f).nextStartedActivity).setup().get()
        m.vBinding.pwdEv.setText("Nurse#2025")
        m.vBinding.rPwdEv.setText("Nurse#2025")
        m.vBinding.submitTv.performClick()
        // Logout is looked for on the application, not on m, because the LoginActivity start is
        // read from there.
        val app = shadowOf(RuntimeEnvironment.getApplication())
        await("logged out") { app.peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
    }

    // J-07: change password with the old one; a repeat that differs sends nothing, a right change logs out.
    @Test
    fun j07_changePassword_repeatDiffersFirst() {
        loginToStandIn()
        val a = Robolectric.buildActivity(ModifyPwdActivity::class.java).setup().get()
        val app = shadowOf(RuntimeEnvironment.getApplication())
        a.vBinding.originPwdEv.setText("Passw0rd!")
        a.vBinding.pwdEv.setText("Newpass123")
        a.vBinding.rPwdEv.setText("Newpass124")
        a.vBinding.submitTv.performClick()
        repeat(40) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
        // The new password and its repeat differ, so nothing may have started.
        assertEquals(null, app.peekNextStartedActivity())
        a.vBinding.rPwdEv.setText("Newpass123")
        a.vBinding.submitTv.performClick()
        await("logged out") { app.peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
    }
}
