/*
 * Drives audio recording through the recorder library's RecordManager, RecordHelper and
 * RecordService singletons, and reports each finished file to `callback` as a duration in seconds
 * plus the file. `initRecord` must run first so that RecordManager has a context; without it
 * start, stop, pause and resume only log or do nothing. Control commands go to RecordService as
 * intents carrying an `action_type` extra, and results come back through the RecordHelper result
 * listener into `recordComplete`. The listeners live on the shared RecordHelper, so they outlive
 * this object until `clear` nulls them. `reset` sets `isReset` so that the next result restarts
 * recording instead of invoking `callback`.
 */
package com.tortalix.libjsbridge.util

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.isBackGround
import com.tortalix.libbase.base.util.nullTOEmpty
import com.zlw.main.recorderlib.RecordManager
import com.zlw.main.recorderlib.recorder.RecordHelper
import com.zlw.main.recorderlib.recorder.RecordService
import com.zlw.main.recorderlib.recorder.listener.RecordDataListener
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener
import com.zlw.main.recorderlib.recorder.listener.RecordSoundSizeListener
import com.zlw.main.recorderlib.utils.FileUtils
import com.zlw.main.recorderlib.utils.Logger
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * `activity` decides whether permission checks, background checks and the time-limit coroutine
 * apply: they need a `BaseActivity`, and the first two return early or skip when it is null.
 * `callback` receives (-1, null) on failure.
 */
class RecordUtil(var activity: Context?, var callback: ((Float, File?) -> Unit)? = null) {

    /**
     * Only set by `initTimer`; every timer call below is skipped while it is null.
     */
    var timerHelper: TimerHelper? = null
        private set
    /**
     * The time-limit coroutine; cancelled by every start, stop and reset so at most one countdown
     * runs.
     */
    private var job: Job? = null
    private var currentTime = 0
    /**
     * Set by `reset` and cleared at the next start, so `recordComplete` can tell a reset from a
     * real stop.
     */
    private var isReset = false
    /**
     * Absolute paths of every result file of this instance, deleted by `clear(true)`.
     */
    private val files = ArrayList<String>()

    init {
        // The directory is shared through the static RecordService config, so the last RecordUtil
        // built sets it for all instances.
        RecordService.c.recordDir = activity?.getExternalFilesDir("record")?.absolutePath?.plus("/").toString()
    }

    companion object {

        @JvmStatic
        fun noOp() {}

        @JvmStatic
        fun invokeDataCallback(f: (ByteArray) -> Unit, data: ByteArray) = f(data)

        @JvmStatic
        fun invokeSoundSizeCallback(f: (Int) -> Unit, signalValue: Int) = f(signalValue)

        /**
         * 初始化录音
         * @param isShowLog 是否显示log日志
         * @param format mp3 pcm wav类型录音
         */
        fun initRecord(
            application: Application,
            isShowLog: Boolean = false,//是否显示log日志
            format: Format? = null//mp3 pcm wav类型录音
        ) {
            // Every later command takes its context from here, so nothing records until this has
            // run.
            RecordManager.getInstance().context = application
            Logger.debug = isShowLog
            if (format != null) {
                val extension = when (format) {
                    Format.MP3 -> 1
                    Format.WAV -> 2
                    Format.PCM -> 3
                }
                // The chosen format is written to the config only when RecordHelper's state equals
                // 1; otherwise the call keeps the current format.
                if (RecordHelper.getInstance().state == 1) {
                    RecordService.c.format = extension
                }
            }
        }

        enum class Format {
            MP3,
            PCM,
            WAV
        }
    }

    /**
     * 获取录音频率默认为16000
     * @return Int
     */
    fun getSampleRate(): Int {
        // A constant; it does not read the recorder's configuration.
        return 16000
    }

    /**
     * 初始化计时器
     */
    fun initTimer() {
        timerHelper = TimerHelper()
    }

    /**
     * 录音是否暂停
     * @return Boolean
     */
    fun isPause(): Boolean {
        return RecordHelper.getInstance().state == 3
    }

    /**
     * 判断是否在录音
     * @return Boolean
     */
    fun isRecord(): Boolean {
        return RecordHelper.getInstance().state == 2
    }

    /**
     * 暂停录音
     */
    fun pauseRecord() {
        // Skipped while `activity.isBackGround()` is true; reset and start do not make this check.
        if (activity.isBackGround()) return
        val context = RecordManager.getInstance().context
        context?.apply {
            val intent = Intent(context, RecordService::class.java)
            intent.putExtra("action_type", 4)
            context.startService(intent)
        }
    }

    /**
     * 重置录音
     */
    fun reset() {
        // Stops the countdown first so it cannot call `stopRecord` on the recording that restarts
        // after the reset.
        job?.cancel()
        isReset = true
        val context = RecordManager.getInstance().context
        context?.apply {
            val intent = Intent(context, RecordService::class.java)
            // Sends the same action as `stopRecord`; the recording restarts only when its result
            // reaches `recordComplete` with `isReset` set.
            intent.putExtra("action_type", 2)
            context.startService(intent)
        }
        timerHelper?.resetTimer()
    }

    /**
     * 恢复录音
     */
    fun resumeRecord() {
        if (activity.isBackGround()) return
        val context = RecordManager.getInstance().context
        context?.apply {
            val intent = Intent(context, RecordService::class.java)
            intent.putExtra("action_type", 3)
            context.startService(intent)
        }
    }

    /**
     * 开始录音
     * @param timeLimit 录音限制秒
     * @param recordDataListener 录音回调数据 用于语音转文字(注意每次回调是byte)
     * @param recordSoundSizeListener 录音分贝大小回调(通过此回调计算是否说话或者说话分贝大小来判断说话的音量大小)
     */
    fun startRecord(
        timeLimit: Int = -1,
        isRequestGrantRecord: Boolean = true,
        recordDataListener: ((ByteArray) -> Unit)? = null,
        recordSoundSizeListener: ((Int) -> Unit)? = null,
        grantComplete: () -> Unit = {}
    ): Boolean {
        val activity = activity
        // Without a `BaseActivity` there is no permission check, so recording starts at once and
        // the result is `true`.
        if (activity == null || activity !is BaseActivity<*>) {
            startRecordForGrantPermission(timeLimit, recordDataListener, recordSoundSizeListener)
            return true
        } else {
            return activity.isGrantPermissions(Manifest.permission.RECORD_AUDIO).let { granted ->
                if (!granted) {
                    // Only in this branch is starting optional: with `isRequestGrantRecord` false
                    // the grant runs `grantComplete` without recording. The method still returns
                    // `false`, the state before the request.
                    checkAudioPermission(activity) {
                        if (isRequestGrantRecord) {
                            startRecordForGrantPermission(
                                timeLimit,
                                recordDataListener,
                                recordSoundSizeListener
                            )
                        }
                        grantComplete()
                    }
                } else {
                    startRecordForGrantPermission(
                        timeLimit,
                        recordDataListener,
                        recordSoundSizeListener
                    )
                    grantComplete()
                }
                granted
            }
        }
    }

    private fun startRecordForGrantPermission(
        timeLimit: Int = -1,
        recordDataListener: ((ByteArray) -> Unit)? = null,
        recordSoundSizeListener: ((Int) -> Unit)? = null
    ) {
        // A second start while recording is ignored, so listeners and the time limit of the
        // running session stay as they were.
        if (isRecord()) {
            XLog.d("正在录音中", LogTag.WEB)
            return
        }
        recordDataListener?.apply {
            // A listener is replaced only when a new one is passed, so a null argument keeps the
            // previous listener on the singleton.
            RecordHelper.getInstance().dataListener = RecordDataListener { recordDataListener(it) }
        }
        recordSoundSizeListener?.apply {
            RecordHelper.getInstance().soundSizeListener = RecordSoundSizeListener { recordSoundSizeListener(it) }
        }
        // Cleared before the new result listener is installed, so the result of this recording
        // goes to `callback`.
        isReset = false
        RecordHelper.getInstance().resultListener = object : RecordResultListener {
            fun onError(errorMsg: String) {
                recordComplete(null)
            }

            override fun onResult(result: File?) {
                result?.apply {
                    files.add(absolutePath)
                }
                recordComplete(result)
            }
        }
        val context = RecordManager.getInstance().context
        if (context == null) {
            Logger.error("a", "未进行初始化")
        } else {
            Logger.info("a", "start...")
            val intent = Intent(context, RecordService::class.java)
            intent.putExtra("action_type", 1)
            val config = RecordService.c
            val recordDir = config.recordDir
            val path: String?
            if (!FileUtils.createOrExistsDir(recordDir)) {
                Logger.errorFormat("文件夹创建失败：%s", recordDir)
                Logger.trace(28, "^_^" + "RecordService")
                path = null
            } else {
                // The path is the record directory, "record_", the time to the second and an
                // extension picked from the format code: code 2 gives "<dir>record_<time>.wav".
                val format: DateFormat = SimpleDateFormat("yyyyMMdd_HH_mm_ss", Locale.SIMPLIFIED_CHINESE)
                val fileName = "record_" + format.format(Date(System.currentTimeMillis()))
                val extension = when (config.format) {
                    1 -> ".mp3"
                    2 -> ".wav"
                    3 -> ".pcm"
                    else -> throw NullPointerException()
                }
                path = recordDir + fileName + extension
            }
            // When the directory cannot be created, the service is still started but with a null
            // path.
            intent.putExtra("path", path)
            context.startService(intent)
        }
        timerHelper?.startTimer()
        // 录音达到限制秒数后自动停止
        if (activity != null && activity is BaseActivity<*> && timeLimit > 5) {
            job?.cancel()
            job = (activity as BaseActivity<*>).lifecycleScope.launch {
                currentTime = 0
                while (currentTime < timeLimit) {
                    delay(1000L)
                    currentTime++
                }
                stopRecord()
            }
        }
    }

    private fun recordComplete(file: File?) {
        // After a reset, the result is dropped and recording starts again with default arguments,
        // so listeners set earlier stay on the singleton and no time limit applies.
        if (isReset) {
            startRecord()
            return
        }
        callback?.apply {
            // A null file, or one that no longer exists or cannot be read, is reported as (-1,
            // null).
            if (file == null || !File(file.absolutePath.nullTOEmpty()).run { exists() && canRead() }) {
                this(-1F, null)
            } else {
                val duration = getFilePathDuration(file)
                XLog.d("文件录音成功:$duration", LogTag.WEB)
                // The duration is divided by 1000, so 2500 becomes 2.5F; a null duration reports
                // 0.
                this(((duration?.toLong() ?: 0L) / 1000F), file)
            }
        }
    }


    /**
     * 停止录音
     */
    fun stopRecord() {
        job?.cancel()
        // Only a running recording in a foreground activity gets the stop command; otherwise only
        // the countdown is cancelled.
        if (activity.isBackGround().not() && isRecord()) {
            val context = RecordManager.getInstance().context
            timerHelper?.stopTimer()
            context?.apply {
                val intent = Intent(context, RecordService::class.java)
                intent.putExtra("action_type", 2)
                context.startService(intent)
            }
        }
    }

    /**
     * 清空数据资源
     * @param isDeleteFile 是否删除文件
     */
    fun clear(isDeleteFile: Boolean = true) {
        // Files and listeners are cleared even when the activity is in the background and the
        // recording is not stopped.
        if (!activity.isBackGround()) {
            stopRecord()
        }
        if (isDeleteFile) {
            files.onEach { f ->
                val file = File(f)
                if (file.exists()) {
                    file.delete()
                }
            }
        }
        RecordHelper.getInstance().dataListener = null
        RecordHelper.getInstance().resultListener = null
        RecordHelper.getInstance().soundSizeListener = null
        timerHelper?.release()
        callback = null
        // With `activity` null, a later `startRecord` skips the permission check, and the
        // background checks see a null activity.
        activity = null
    }
}
