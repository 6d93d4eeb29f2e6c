package com.tortalix.mmcp.login

import android.app.Activity
import android.os.Looper
import com.tortalix.mmcp.module.login.activity.ConfigUrlActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ConfigUrlJobTest {
    // J-02: IP + port entered by hand come back to the caller as the base URL; a port out of range keeps submit off.
    @Test
    fun j02_ipAndPortGiveBaseUrl_badPortRefused() {
        val a = Robolectric.buildActivity(ConfigUrlActivity::class.java).setup().get()
        a.vBinding.ip.setText("127.0.0.1")
        a.vBinding.port.setText("99999")
        assertFalse(a.vBinding.submitTv.isEnabled)
        a.vBinding.port.setText("8080")
        a.vBinding.submitTv.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("http://127.0.0.1:8080/", shadowOf(a).resultIntent.getStringExtra("url"))
    }
}
