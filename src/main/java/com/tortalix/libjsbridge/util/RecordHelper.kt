/*
 * Wraps an audio recorder library for one activity. startRecord checks the RECORD_AUDIO
 * permission, then startRecordForGrantPermission installs listeners on RecordCore and sends
 * RecordService a start intent with an output path. Pause, resume, stop and reset send further
 * intents with other action_type values. When the service reports a finished file, the result
 * listener stores its path and recordComplete either restarts recording after a reset or hands the
 * duration and file to callback. initRecord must have set the application first, and clear deletes
 * the stored files and detaches the listeners, callback and activity.
 */
package com.tortalix.libjsbridge.util

import android.Manifest
import android.app.Application
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.isBackGround
import com.zlw.main.recorderlib.recorder.RecordService
import recordcore.RecordCore
import recordcore.RecordDataListener
import recordcore.RecordResultListener
import recordcore.RecordSoundSizeListener
import recorder.RecordManager
import recordlog.RecordLog
import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class RecordHelper(var activity: BaseActivity<*>?, var callback: ((duration: Float, file: File) -> Unit)? = null) {

    /**
     * Seconds counted by the time-limit coroutine; set back to 0 each time a limited recording
     * starts.
     */
    private var currentTime = 0
    /**
     * Set by reset() so the next finished file starts a new recording instead of reaching
     * callback; cleared on each start.
     */
    private var isReset = false
    private var job: Job? = null
    /**
     * Absolute path of every file the result listener reported; clear() deletes those that still
     * exist.
     */
    private val files = ArrayList<String>()
    /**
     * Fixed at 16000; nothing here reads it from the recorder config.
     */
    val sampleRate: Int
        get() {
            RecordManager.getInstance()
            return 16000
        }

    init {
        XLog.d("开始执行Record", LogTag.OTHER)
        RecordManager.getInstance()
        // Recording directory: <external files>/record/, or "null" without an activity
        RecordService.c_3.recordDir = (activity?.getExternalFilesDir("record")?.absolutePath?.plus("/")).toString()
    }

    /**
     * After a reset the file never reaches callback and recording restarts with default arguments.
     * Data and sound-size listeners set earlier stay on RecordCore, because start only replaces
     * them when new ones are passed.
     */
    private fun recordComplete(file: File) {
        if (isReset) {
            startRecord()
            return
        }
        callback?.let {
            if (!File(file.absolutePath).exists()) return
            // Treated as milliseconds and converted to seconds: 2500 becomes 2.5f, and a null
            // duration gives 0f.
            val duration = getFilePathDuration(file)
            XLog.d("文件录音成功:$duration", LogTag.WEB)
            it.invoke((duration?.toLong() ?: 0L) / 1000f, file)
        }
    }

    /**
     * Stopping is skipped while in the background, but files are deleted either way.
     */
    fun clear() {
        if (!isBackGround(activity)) stopRecord()
        files.forEach {
            File(it).run {
                if (exists()) delete()
            }
        }
        RecordManager.getInstance()
        RecordCore.instance().dataListener = null
        RecordManager.getInstance()
        RecordCore.instance().resultListener = null
        RecordManager.getInstance()
        RecordCore.instance().soundSizeListener = null
        callback = null
        activity = null
    }

    private fun startRecordForGrantPermission(
            timeLimit: Int = -1,
            recordDataListener: ((ByteArray) -> Unit)? = null,
            recordSoundSizeListener: ((Int) -> Unit)? = null
    ) {
        // A second start while recording returns here, so its listeners and time limit are
        // ignored.
        if (isRecord) {
            XLog.d("正在录音中", LogTag.WEB)
            return
        }
        if (recordDataListener != null) {
            RecordManager.getInstance()
            RecordCore.instance().dataListener = RecordDataListener { data -> recordDataListener(data) }
        }
        if (recordSoundSizeListener != null) {
            RecordManager.getInstance()
            RecordCore.instance().soundSizeListener = RecordSoundSizeListener { size -> recordSoundSizeListener(size) }
        }
        isReset = false
        RecordManager.getInstance()
        // Replaced on every start so each finished file is both stored for clear() and passed to
        // recordComplete.
        RecordCore.instance().resultListener = RecordResultListener { file ->
            files.add(file.absolutePath)
            recordComplete(file)
        }
        val application = RecordManager.getInstance().application
        // Without initRecord no service is started, but the time-limit timer below still runs.
        if (application == null) {
            RecordLog.error("a", "未进行初始化")
        } else {
            RecordLog.info("a", "start...")
            val intent = Intent(application, RecordService::class.java)
            intent.putExtra("action_type", 1)
            val config = RecordService.c_3
            val recordDir = config.recordDir
            val path: String?
            if (!com.bumptech.glide.d.g(recordDir)) {
                RecordLog.format("文件夹创建失败：%s", arrayOf<Any?>(recordDir))
                RecordLog.log(28, "^_^RecordService")
                path = null
            } else {
                Locale.getDefault()
                // Names carry the time to the second, so two starts within the same second produce
                // the same path.
                val format: DateFormat = SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE)
                val fileName = "record_" + format.format(Date(System.currentTimeMillis()))
                Locale.getDefault()
                // 1 = mp3, 2 = wav, 3 = pcm
                val extension = when (config.format) {
                    1 -> ".mp3"
                    2 -> ".wav"
                    3 -> ".pcm"
                    else -> throw NullPointerException()
                }
                path = "$recordDir$fileName$extension"
            }
            // path is null when the check on recordDir fails; the service is still started.
            intent.putExtra("path", path)
            application.startService(intent)
        }
        // A limit of 5 or less, including the default -1, starts no timer. With 10, the loop waits
        // ten 1-second steps and then calls stopRecord. The previous timer is cancelled first, and
        // no timer runs without an activity.
        if (timeLimit > 5) {
            job?.cancel()
            job = activity?.lifecycleScope?.launch {
                currentTime = 0
                while (currentTime < timeLimit) {
                    delay(1000L)
                    currentTime++
                }
                //录音倒计时 完成
                stopRecord()
            }
        }
    }

    fun startRecord(
            timeLimit: Int = -1,
            recordDataListener: ((ByteArray) -> Unit)? = null,
            recordSoundSizeListener: ((Int) -> Unit)? = null,
            grantComplete: () -> Unit = { }
    ): Boolean {
        // The return value reports whether permission was already granted, not whether recording
        // started. Without an activity, nothing starts and the method returns false.
        val isGrant = activity?.isGrantPermissions(Manifest.permission.RECORD_AUDIO) == true
        if (isGrant.not()) {
            activity?.run {
                // Starting and grantComplete run only inside the block given to
                // checkAudioPermission.
                checkAudioPermission {
                    startRecordForGrantPermission(timeLimit, recordDataListener, recordSoundSizeListener)
                    grantComplete.invoke()
                }
            }
        } else {
            startRecordForGrantPermission(timeLimit, recordDataListener, recordSoundSizeListener)
            grantComplete.invoke()
        }
        return isGrant
    }

    ////暂停录制
    fun pauseRecord() {
        if (isBackGround(activity)) return
        val application = RecordManager.getInstance().application
        if (application != null) {
            val intent = Intent(application, RecordService::class.java)
            intent.putExtra("action_type", 4)
            application.startService(intent)
        }
    }

    ////恢复录制
    fun resumeRecord() {
        if (isBackGround(activity)) return
        val application = RecordManager.getInstance().application
        if (application != null) {
            val intent = Intent(application, RecordService::class.java)
            intent.putExtra("action_type", 3)
            application.startService(intent)
        }
    }

    /**
     * 停止录制
     */
    fun stopRecord() {
        // The timer is cancelled before the background check so it cannot stop recording later.
        // The stop intent is sent only while the state is recording.
        job?.cancel()
        if (isBackGround(activity)) return
        if (isRecord) {
            val application = RecordManager.getInstance().application
            if (application != null) {
                val intent = Intent(application, RecordService::class.java)
                intent.putExtra("action_type", 2)
                application.startService(intent)
            }
        }
    }

    /**
     * 重置录制
     */
    fun reset() {
        // Sends the same action as stopRecord, but without the background or isRecord checks. The
        // resulting file then triggers a restart through recordComplete.
        isReset = true
        job?.cancel()
        val application = RecordManager.getInstance().application
        if (application != null) {
            val intent = Intent(application, RecordService::class.java)
            intent.putExtra("action_type", 2)
            application.startService(intent)
        }
    }

    /**
     * 是否正在录音
     */
    val isRecord: Boolean
        get() {
            RecordManager.getInstance()
            return RecordCore.instance().state == 2
        }

    /**
     * 是否暂停
     */
    val isPause: Boolean
        get() {
            RecordManager.getInstance()
            return RecordCore.instance().state == 3
        }

    companion object {
        /**
         * Must run before any RecordHelper starts recording. A null format leaves the configured
         * format unchanged.
         */
        fun initRecord(application: Application, isShowLog: Boolean = false, format: Format? = null) {
            RecordManager.getInstance().application = application
            RecordLog.isShowLog = isShowLog
            format?.run {
                RecordManager.getInstance()
                val i = when (this) {
                    Format.MP3 -> 1
                    Format.PCM -> 3
                    Format.WAV -> 2
                }
                // The format can only be changed while idle
                if (RecordCore.instance().state == 1) {
                    RecordService.c_3.format = i
                }
            }
        }

        enum class Format {
            MP3, PCM, WAV
        }
    }

}
