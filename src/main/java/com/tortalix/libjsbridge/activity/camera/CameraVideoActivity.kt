/*
 * Records one video with the camera library, limited by a 60-second countdown, and returns it to
 * the caller. bindView checks permissions, starts the camera and wires the buttons. The record
 * button toggles between startVideo and stopVideo and starts or cancels a CameraVideoTimerTask
 * that counts countSeconds down. When a recording finishes, onVideoRecorded swaps the recording
 * controls for confirm and retake controls and pauses the preview. Retake resumes the preview,
 * while confirm packs the result according to the CameraType in the launching intent and finishes.
 */
package com.tortalix.libjsbridge.activity.camera

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import com.veltevex.camaralib.PCameraManager
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libjsbridge.R
import com.tortalix.libjsbridge.databinding.ActivityCameraVideoBinding
import com.tortalix.libjsbridge.util.checkCameraAndAudioPermission
import com.tortalix.libjsbridge.util.formatMMss
import java.util.Timer
import java.util.TimerTask

class CameraVideoActivity : BaseActivity<ActivityCameraVideoBinding>() {
    /**
     * Seconds left in the recording, written by the timer task on the UI thread; cancelTimer puts
     * it back to 60, so each recording starts with a fresh minute.
     */
    var countSeconds: Long = 60
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    private var uri: Uri? = null
    private var fileTest: String? = null

    val videoButtonClickListener = View.OnClickListener {
        if (PCameraManager.isRecording()) {
            //结束录制
            PCameraManager.stopVideo()
            vBinding.videoButton.setImageResource(R.drawable.start_video)
            cancelTimer()

        } else {
            //开始录制
            PCameraManager.startVideo(fileTest, ::onVideoRecorded)
            vBinding.videoButton.setImageResource(R.drawable.stop_video)
            initTimer()
        }
    }

    private fun cancelTimer() {
        timer?.cancel()
        timerTask?.cancel()
        timer = null
        timerTask = null
        countSeconds = 60
    }

    private fun initTimer() {
        timerTask = CameraVideoTimerTask(this)
        timer = Timer()
        // The first tick fires after 1000 ms and then every 1000 ms, so 60 ticks bring
        // countSeconds to 0.
        timer?.schedule(timerTask!!, 1000, 1000)
    }

    private fun onVideoRecorded(videoUri: Any) {
        vBinding.okGroup.visibility = View.VISIBLE
        vBinding.recordGroup.visibility = View.GONE
        // Only a Uri result is kept; any other result type leaves uri unchanged.
        if (videoUri is Uri) {
            uri = videoUri
        }
        PCameraManager.onPause()
    }

    val okClickListener = View.OnClickListener {
        setResult()
    }

    private fun setResult() {
        if (intent.getCameraResultType() == CameraType.URI) {
            setResult(RESULT_OK, Intent().apply {
                this.putExtra(RESULT_TYPE, CameraType.URI)
                this.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            })
        } else {
            // No RESULT_TYPE extra is added here, so parseActivityResult takes its file-path
            // branch and reads EXTRA_OUTPUT as a string.
            setResult(RESULT_OK, Intent().apply {
                this.putExtra(MediaStore.EXTRA_OUTPUT, fileTest)
            })
        }
        finish()
    }

    val closeClickListener = View.OnClickListener {
        onBackPressedDispatcher.onBackPressed()
    }
    val retakeClickListener = View.OnClickListener {
        vBinding.okGroup.visibility = View.GONE
        vBinding.recordGroup.visibility = View.VISIBLE
        // Shows the reset countdown, since cancelTimer set countSeconds back to 60 when the button
        // stopped the previous recording.
        vBinding.time.text = countSeconds.formatMMss()
        PCameraManager.onResume()
    }
    val switchCameraClickListener = View.OnClickListener {
        if (PCameraManager.isRecording()) {
            ToastManager.showToast(this, "录制中")
            return@OnClickListener
        }
        PCameraManager.switchCamera()
    }

    override val statusView: View?
        get() = null

    @SuppressLint("MissingPermission")
    override fun bindView() {
        checkCameraAndAudioPermission(this) {
            PCameraManager.initCamera(this, vBinding.cameraHolder)
        }

        // Only FILE gets a fixed path under cacheDir; for URI, fileTest stays null.
        if (intent.getCameraResultType() == CameraType.FILE) {
            fileTest = "$cacheDir/video/test.mp4"
        }
        vBinding.videoButton.setOnClickListener(videoButtonClickListener)
        vBinding.time.text = countSeconds.formatMMss()
        vBinding.cameraOk.setOnClickListener(okClickListener)
        vBinding.icClose.setOnClickListener(closeClickListener)
        vBinding.cameraCancel.setOnClickListener(retakeClickListener)
        vBinding.switchCamera.setOnClickListener(switchCameraClickListener)
    }

    override fun isKeepScreenOn(): Boolean = true

    override fun onResume() {
        super.onResume()
        PCameraManager.onResume()
    }

    override fun onPause() {
        super.onPause()
        PCameraManager.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        PCameraManager.release()
        cancelTimer()
    }

    companion object {
        const val RESULT_TYPE = "RESULT_TYPE"
    }

}
