/*
 * Each test logs in and builds the main screen that App picks. It then hands SpeechHandler a
 * one-entry command of type 0 with the test's handler and number, and checks the last activity the
 * main screen started.
 */
package com.tortalix.mmcp.home

import android.content.Intent
import android.os.Looper
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libjsbridge.bean.SpeechCmd
import com.tortalix.libjsbridge.bean.SpeechCommand
import com.tortalix.libjsbridge.util.SpeechHandler
import com.tortalix.mmcp.app.App
import com.tortalix.mmcp.module.home.activity.VersionInfoActivity
import com.tortalix.mmcp.module.login.activity.LoginActivity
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

/** J-42: an app command (type 0) spoken on the main screen reaches App's SpeechHandler.appOperation. */
@RunWith(RobolectricTestRunner::class)
class SpeechCommandJobTest {
    @Before
    fun setUp() = startHomeSession()

    @After
    fun tearDown() = endHomeSession()

    /** The screen the command started last. */
    private fun say(no: String, handler: String): Intent {
        // The cast to BaseActivity matches what SpeechHandler is given.
        val main = Robolectric.buildActivity((RuntimeEnvironment.getApplication() as App).mainActivity).setup().get() as BaseActivity<*>
        val cmd = SpeechCmd(handler, no, 0, "", null, null, null, false)
        // The lambda returns the same cmd, so the handler acts on that one command.
        SpeechHandler(main).handler(SpeechCommand("", null, listOf(cmd), 1)) { cmd }
        // Work the handler posted runs only when the looper idles, so the started activity is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The sequence ends at the first null, so last() gives the most recent intent; it throws
        // if none was started.
        return generateSequence { shadowOf(main).nextStartedActivity }.last()
    }

    @Test
    fun j42_openMenuVersion() {
        assertEquals(VersionInfoActivity::class.java.name, say("OPEN_MENU", "my://platform/version").component?.className)
    }

    @Test
    fun j42_logout() {
        val login = say("LOGOUT", "")
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        // CLEAR_TASK drops the main screen from the task under the login screen.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }
}
