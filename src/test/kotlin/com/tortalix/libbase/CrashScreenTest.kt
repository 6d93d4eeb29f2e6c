package com.tortalix.libbase

import android.app.Application
import android.content.Intent
import android.os.Looper
import com.tortalix.libbase.base.exception.AppException
import com.tortalix.libbase.base.exception.CrashActivity
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CrashScreenTest {
    private val previous = Thread.getDefaultUncaughtExceptionHandler()

    @After
    fun restoreHandler() = Thread.setDefaultUncaughtExceptionHandler(previous)

    // J-44: AppException installs the handler; an uncaught exception writes error_log and opens CrashActivity with the trace.
    @Test
    fun j44_uncaughtExceptionOpensCrashScreenAndWritesLog() {
        val app: Application = RuntimeEnvironment.getApplication()
        AppException.init(app, false, "MMCP")
        val handled = CountDownLatch(1)
        // A looper thread: after the crash the handler keeps the thread's loop running.
        val crashing = Thread {
            Looper.prepare()
            Looper.myQueue().addIdleHandler { handled.countDown(); false }
            throw IllegalStateException("boom-j44")
        }
        crashing.isDaemon = true
        crashing.start()
        assertTrue(handled.await(10, TimeUnit.SECONDS))

        val started = shadowOf(app).nextStartedActivity
        assertEquals(CrashActivity::class.java.name, started.component?.className)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        val trace = started.getStringExtra("args")!!
        assertTrue(trace.contains("boom-j44"))

        val logs = File(app.externalCacheDir, "error_log").listFiles()!!.filter { it.name.endsWith("_log.txt") }
        assertTrue(logs.any { it.readText().contains("boom-j44") && it.readText().contains("APPLICATION_ID:") })

        val crash = Robolectric.buildActivity(CrashActivity::class.java, started).setup().get()
        val message = crash.findViewById<android.widget.TextView>(R.id.message)!!
        assertEquals(trace, message.text.toString())
        assertTrue(crash.findViewById<android.widget.TextView>(R.id.versionTip)!!.text.startsWith("MMCP"))
    }
}
