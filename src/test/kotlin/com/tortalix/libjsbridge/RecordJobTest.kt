/*
 * Checks that RecordUtil drives the recorder library's RecordService through service intents.
 * startRecord sends an intent with action_type 1 and a .wav path, and stopRecord sends one with
 * action_type 2. The finished file then reaches RecordUtil's callback together with its duration.
 * Robolectric only records started services, so the test builds RecordService itself and feeds
 * each captured intent to onStartCommand.
 */
package com.tortalix.libjsbridge

import android.os.Looper
import com.tortalix.libjsbridge.util.RecordUtil
import com.zlw.main.recorderlib.recorder.RecordService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** J-58 recording: RecordUtil starts and stops the recorder service and hands back the WAV file. */
@RunWith(RobolectricTestRunner::class)
class RecordJobTest {
    @Test
    fun recordToWavFile() {
        val app = RuntimeEnvironment.getApplication()
        // The WAV format is set before the RecordUtil is made, and the start intent's path must
        // then end in .wav.
        RecordUtil.initRecord(app, format = RecordUtil.Companion.Format.WAV)
        var result: File? = null
        var seconds = 0f
        val util = RecordUtil(app) { d, f -> seconds = d; result = f }
        assertTrue(util.startRecord())
        val start = shadowOf(app).nextStartedService
        assertEquals(1, start.getIntExtra("action_type", 0))
        assertTrue(start.getStringExtra("path")!!.endsWith(".wav"))
        val service = Robolectric.buildService(RecordService::class.java, start).create()
        service.get().onStartCommand(start, 0, 1)
        assertTrue(util.isRecord())

        util.stopRecord()
        val stop = shadowOf(app).nextStartedService
        assertEquals(2, stop.getIntExtra("action_type", 0))
        service.get().onStartCommand(stop, 0, 2)
        assertFalse(util.isRecord())
        val deadline = System.currentTimeMillis() + 5000
        // The callback can arrive after stop returns, so this waits up to 5 s, running main-looper
        // tasks between sleeps.
        while (result == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertNotNull(result)
        // A WAV file starts with the four ASCII bytes RIFF, so this checks that a header was
        // written.
        assertEquals("RIFF", String(result!!.readBytes().copyOf(4)))
        assertTrue(seconds >= 0f)
    }
}
