/*
 * Records video with MediaRecorder into a file path or a new MediaStore entry. Call initCamera
 * first, since startVideo returns without recording while no activity is set. stopVideo, and
 * release through it, stops the recorder and passes the output, a path String or a Uri, to the
 * callback given to startVideo.
 */
package com.veltevex.camaralib.controll

import android.app.Activity
import android.content.ContentValues
import android.media.MediaRecorder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.view.View
import java.io.File

/**
 * Video recording for PCameraManager: the preview view, front/back lens and a MediaRecorder. A
 * file path records into that file and reports the path; without one the video goes to MediaStore
 * and its Uri is reported.
 */
class CameraXControl {
    private var activity: Activity? = null
    private var previewView: View? = null
    private var recorder: MediaRecorder? = null
    private var output: Any? = null
    private var complete: ((Any) -> Unit)? = null
    /**
     * Changes only while not recording, and picks the orientation hint of the next recording.
     */
    private var isFront = false
    private var paused = false

    fun initCamera(activity: Activity, v: View) {
        this.activity = activity
        previewView = v
        paused = false
    }

    fun isRecording(): Boolean = recorder != null

    fun onPause() {
        paused = true
    }

    fun onResume() {
        paused = false
    }

    fun release() {
        stopVideo()
        activity = null
        previewView = null
    }

    fun switchCamera() {
        if (!isRecording()) isFront = !isFront
    }

    fun startVideo(filePath: String?, completeCallBack: (Any) -> Unit) {
        val act = activity ?: return
        // A second start while recording is ignored.
        if (isRecording()) return
        // On Android 12 and later the recorder is built with a context; older versions use the
        // deprecated constructor.
        val r = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) MediaRecorder(act) else @Suppress("DEPRECATION") MediaRecorder()
        r.setAudioSource(MediaRecorder.AudioSource.MIC)
        r.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        r.setVideoEncoder(MediaRecorder.VideoEncoder.H264)
        // 270 degrees for the front lens, 90 for the back.
        r.setOrientationHint(if (isFront) 270 else 90)
        output = if (filePath != null) {
            // Missing parent folders are created, and the callback gets the absolute path.
            File(filePath).also { it.parentFile?.mkdirs() }.also { r.setOutputFile(it.absolutePath) }.absolutePath
        } else {
            val values = ContentValues().apply {
                put(MediaStore.Video.Media.DISPLAY_NAME, "VID_${System.currentTimeMillis()}.mp4")
                put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
            }
            // If MediaStore refuses the insert, nothing is started or stored.
            val uri: Uri = act.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) ?: return
            act.contentResolver.openFileDescriptor(uri, "w")?.let { r.setOutputFile(it.fileDescriptor) }
            uri
        }
        r.prepare()
        r.start()
        // recorder is set only after start succeeds, so if prepare or start throws, isRecording
        // stays false.
        recorder = r
        complete = completeCallBack
    }

    fun stopVideo() {
        val r = recorder ?: return
        // Cleared before stopping, so isRecording is false even if stop fails.
        recorder = null
        // Failures from stop are swallowed so that release still runs.
        runCatching { r.stop() }
        r.release()
        val out = output ?: return
        // Gets the path String or the MediaStore Uri set in startVideo.
        complete?.invoke(out)
    }
}
