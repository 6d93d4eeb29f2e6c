/*
 * Counts the recording down once per Timer tick and stops it at zero by clicking the record button
 * on the UI thread.
 */
package com.tortalix.libjsbridge.activity.camera

import com.veltevex.camaralib.PCameraManager
import com.tortalix.libjsbridge.util.formatMMss
import java.util.TimerTask

class CameraVideoTimerTask(private val activity: CameraVideoActivity) : TimerTask() {

    private val runnable = Runnable {
        activity.countSeconds -= 1
        activity.vBinding.time.text = activity.countSeconds.formatMMss()
        if (activity.countSeconds <= 0 && PCameraManager.isRecording()) {
            activity.vBinding.videoButton.performClick()
        }
    }

    /**
     * Timer calls this on its own thread, so the view work is posted to the UI thread.
     */
    override fun run() {
        activity.runOnUiThread(runnable)
    }
}
