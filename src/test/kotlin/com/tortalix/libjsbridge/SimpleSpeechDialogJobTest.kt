package com.tortalix.libjsbridge

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.tortalix.libbase.base.util.AppStateUtil
import com.tortalix.libjsbridge.model.WebModel
import com.tortalix.libjsbridge.view.SimpleSpeechDialog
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
import java.io.File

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
}
