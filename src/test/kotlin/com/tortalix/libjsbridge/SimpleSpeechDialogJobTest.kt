package com.tortalix.libjsbridge

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.tortalix.libbase.base.util.AppStateUtil
import com.tortalix.libjsbridge.model.WebModel
import com.tortalix.libjsbridge.view.SimpleSpeechDialog
import com.tortalix.libjsbridge.view.SpeechComponentsDialog
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.tortalix.mmcp.module.speech.SpeechActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import com.tortalix.libmmcpcommon.awaitValue
import com.tortalix.libmmcpcommon.loginToStandIn
import com.zlw.main.recorderlib.recorder.RecordService
import org.junit.Assert.assertTrue
import stubs.server.StandInServer
import java.io.File
import java.time.Duration

/** J-58 simple speech dialog (home's voice entry): it records from the phone's microphone at once. */
@RunWith(RobolectricTestRunner::class)
class SimpleSpeechDialogJobTest {
    private var text: String? = null
    private var file: File? = null

    private fun openDialog(): SimpleSpeechDialog {
        AppStateUtil.setStateNormal() // as the launcher leaves it
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val host = Robolectric.buildActivity(SpeechActivity::class.java).setup().get()
        val dialog = SimpleSpeechDialog(WebModel(AppRepository))
        dialog.setCompleteCallback { t, f -> text = t; file = f }
        dialog.show(host.supportFragmentManager, "speech")
        shadowOf(Looper.getMainLooper()).idle()
        return dialog
    }

    // J-58: the dialog opens recording (phone microphone); cancelling reports "cancel" with no file and closes it
    @Test
    fun opensRecordingAndCancelReportsCancel() {
        val dialog = openDialog()
        val view = dialog.requireView()
        assertEquals("正在听您说...", view.findViewById<TextView>(R.id.status_text)!!.text.toString())
        view.findViewById<View>(R.id.btn_cancel)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("cancel", text)
        assertNull(file)
        assertFalse(dialog.isAdded)
    }

    // J-58: turning the phone while a speech dialog shows brings the dialog back on the new screen
    @Test
    fun speechDialogsComeBackAfterRotation() {
        AppStateUtil.setStateNormal()
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        for (dialog in listOf(SimpleSpeechDialog(WebModel(AppRepository)), SpeechComponentsDialog(WebModel(AppRepository)))) {
            val host = Robolectric.buildActivity(SpeechActivity::class.java).setup()
            dialog.show(host.get().supportFragmentManager, "speech")
            shadowOf(Looper.getMainLooper()).idle()
            host.recreate()
            assertEquals(dialog.javaClass, host.get().supportFragmentManager.findFragmentByTag("speech")?.javaClass)
            host.destroy()
        }
    }

    // J-58: a confirmed recording (a second or more) is recognised by the server; the dialog shows the text it heard
    @Test
    fun confirmedRecordingShowsRecognisedText() {
        AppRepository.initBaseUrl(StandInServer.start(0))
        loginToStandIn()
        // a microphone gives 16 kHz 16-bit audio as time passes (Robolectric's default source returns at once)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                Thread.sleep(sizeInBytes / 32L)
                return sizeInBytes
            }
        })
        val dialog = openDialog()
        val app = RuntimeEnvironment.getApplication()
        val start = shadowOf(app).nextStartedService
        val recorder = Robolectric.buildService(RecordService::class.java, start).create().get()
        recorder.onStartCommand(start, 0, 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        dialog.requireView().findViewById<View>(R.id.btn_confirm)!!.performClick()
        recorder.onStartCommand(shadowOf(app).nextStartedService, 0, 2)
        val heard = awaitValue { dialog.requireView().findViewById<TextView>(R.id.result_text)!!.text.toString().takeIf { it.isNotEmpty() } }
        assertTrue(heard, heard.startsWith("患者主诉头痛三天，"))
        StandInServer.stop()
    }
}
