/*
 * Runs a vitals-collection screen where a web page picks patients while the activity records
 * audio, either from a paired WiNTALK device over BLE or from the phone microphone, and then
 * uploads the recording with per-patient split times. Buttons, the back key and device frames
 * arriving through notify all drive one set of transitions (startRecord, pauseRecord,
 * resumeRecord, stopRecord, endVital), guarded by isRecording and isPausing. Each patient switch
 * reported by the page through bindPhysicalAction stores the previous patient with an offset
 * computed from systemTime and totalPauseDuration. endVital closes the list, and endRequest hands
 * the file, duration and list JSON to winTalkModel, whose save state observer reports the outcome.
 */
package com.tortalix.mmcp.module.wintalk

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.plugin.veltevex.bluetoothlib.bean.Frame
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.Tuple2
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.route.buildIntent
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.libBaseIsDebug
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libbase.base.view.ToastManager.showSimpleAlertToast
import com.tortalix.libbase.base.view.ToastManager.showToast
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.util.ImageApngDrawable
import com.tortalix.libjsbridge.util.RecordUtil
import com.tortalix.libjsbridge.util.TimerHelper
import com.tortalix.libjsbridge.util.checkAudioPermission
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.ActivityVitalsBinding
import com.tortalix.mmcp.module.home.model.WinTalkModel
import app.ble.BleConfig
import app.ble.BleManager
import app.ble.DataCallback
import app.ble.BleUtils
import java.io.File
import java.io.FileOutputStream
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implements DataCallback so that, once updateDeviceState registers it, the BLE client delivers
 * device states, command frames and audio bytes to notify.
 */
class VitalsActivity : BaseActivity<ActivityVitalsBinding>(), DataCallback {

    internal val winTalkModel by viewModel<WinTalkModel>()
    private var webFragment: WebFragment? = null
    private var recordUtil: RecordUtil? = null
    private var useWiNTalk = true
    /**
     * Recording target in WiNTALK mode: notify appends incoming bytes here and endVital uploads
     * it, while initData empties it before each start. Phone mode uploads whatever file RecordUtil
     * passes to its callback instead.
     */
    private val file by lazy { File(getExternalFilesDir("wintalk"), "vitals.mp3") }
    /**
     * Elapsed time text read in endVital and sent with the upload; endRequest sets it back to null
     * after the save call.
     */
    private var duration: String? = null
    /**
     * Wall-clock start of the current recording in milliseconds, or -1 when none; every
     * durationSplit is measured from it.
     */
    private var systemTime = -1L
    /**
     * Patient currently selected by the web page; it only enters list when a later patient is
     * chosen or the recording ends.
     */
    private var patientInfo: PatientInfo? = null
    private val list = arrayListOf<PatientInfo>()
    internal var isRecording = false
    /**
     * Wall-clock start of the current pause, 0 when not paused; resumeRecord folds it into
     * totalPauseDuration.
     */
    private var pauseStartTime = 0L
    /**
     * Sum of all finished pauses in this recording, subtracted from each split so the offset
     * counts recorded time only.
     */
    private var totalPauseDuration = 0L
    private var isPausing = false // 暂停状态标志
    /**
     * Its tick callback may run off the main thread, so the elapsed-time label update is posted to
     * the UI thread.
     */
    private val timerHelper: TimerHelper by lazy {
        TimerHelper().apply {
            setSpeechTimerCallback {
                runOnUiThread {
                    vBinding.time.text = timerHelper.getElapsedSeconds(true)
                }
            }
        }

    }

    /**
     * One entry of the split list sent with the upload. durationSplit is the patient's end offset
     * from recording start minus pauses, so the values grow across entries rather than holding
     * each patient's own length.
     */
    data class PatientInfo(
        val visitId: String,
        val bedNo: String,
        val fullName: String,
        var durationSplit: Long,
    )

    // 读取页面参数，读取失败时返回 null
    private fun mapParam(key: String): String? {
        return try {
            // A non-string value makes the cast throw, which lands in the catch and yields null
            // just like a missing key.
            getMapParams(intent)?.get(key) as String?
        } catch (e: Exception) {
            if (libBaseIsDebug) {
                e.printStackTrace()
            }
            null
        }
    }

    @SuppressLint("MissingPermission")
    override fun bindView() {
        // While recording, back asks for confirmation and, if given, deletes the collection record
        // by nurseCollectId before closing; otherwise it closes at once. The title bar back button
        // routes here too.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (isRecording) {
                    showSimpleAlertToast("您当前体征采集中，是否取消本次采集任务。", buttonText = "结束采集", cancelText = "取消") {
                        if (it) {
                            winTalkModel.deleteVitals(mapParam("nurseCollectId").nullTOEmpty())
                            finish()
                        }
                    }
                    return
                }
                finish()
            }
        })
        initView()
        val map = mapOf(
            "url" to mapParam("vitalsUrl").nullTOEmpty()
        )
        val tuple = Tuple2(supportFragmentManager, classLoader)
        // The WebFragment is built through the fragment manager's factory and receives the page
        // url inside a serializable map under "params".
        val created = tuple.first.fragmentFactory.instantiate(tuple.second, WebFragment::class.java.name)
        val bundle = Bundle()
        bundle.putSerializable("params", HashMap(map))
        created.arguments = bundle
        val fragment = created as WebFragment
        tuple.first.beginTransaction().add(R.id.frame_id, fragment, "").commit()
        webFragment = fragment
        // Every JS bridge call passes through here; bindPhysicalAction returns "ok" for the
        // patient-binding call and an empty string for any other type.
        webFragment?.setIntercept { type, json ->
            return@setIntercept bindPhysicalAction(type, json)
        }
        // 设置降噪模式
        val cmd = Frame.NOISE_SETTING
        val data = byteArrayOf(0x10)
        // Sends the noise-setting command to the device; any Frame.NOISE_SETTING reply arriving in
        // notify is only logged.
        BleConfig.client.sendCommand((BleConfig.client.target as BleManager).factory.pack(cmd, data))
    }

    private fun bindPhysicalAction(type: String, json: String?): String {
        if (type == "winning.physicalAction") { // 绑定体征回调
            val jsonObject = json.toJsonObject()
            // A binding call without visitId still returns "ok" but changes nothing.
            if (jsonObject.has("visitId")) {
                val patient = PatientInfo(
                    if (jsonObject.has("visitId")) jsonObject["visitId"]!!.asString else "",
                    if (jsonObject.has("bedNo")) jsonObject["bedNo"]!!.asString else "",
                    if (jsonObject.has("fullName")) jsonObject["fullName"]!!.asString else "",
                    0L
                )
                vBinding.name.text = "${patient.bedNo.nullTOEmpty()} ${patient.fullName.nullTOEmpty()}"
                if (isRecording && patientInfo != null) {
                    val duration = System.currentTimeMillis()
                    // Closes the previous patient's split. Example: start 10,000, switch at 40,000
                    // with 5,000 ms paused so far gives 40,000 − 10,000 − 5,000 − 500 = 24,500.
                    patientInfo!!.durationSplit =
                        duration - systemTime - totalPauseDuration - 500
                    list.add(
                        patientInfo!!
                    )
                }
                // Replaced even when not recording, so a patient picked before start becomes the
                // first entry once another patient is chosen or the recording ends.
                patientInfo = patient

            }
            return "ok"
        }
        return ""
    }

    private fun initView() {
        vBinding.vitalsGroup.visibility = View.VISIBLE
        vBinding.speechGroup.visibility = View.GONE
        // Falls back to the default title when the parameter is missing.
        vBinding.title.text = mapParam("vitalsTitle").nullTOEmpty("采集")
        vBinding.back.setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        // Both the start button and its tip text start recording.
        arrayOf(
            vBinding.vitalsStart,
            vBinding.startTip,
        ).forEach { v ->
            v.setOnClickListener {
                onRecordButtonClicked(v)
            }
        }
        vBinding.speechEnd.setOnClickListener {
            onStopButtonClicked(it)
        }
        vBinding.speech.setOnClickListener {
            onPauseButtonClicked(it)
        }
        vBinding.addDevice.setOnClickListener {
            onAddDeviceClicked(it)
        }
        updateDeviceState()
    }

    private fun onRecordButtonClicked(v: View) {
        if (isRecording) return // 如果已经在录音，则不处理

        // The record source is re-read on every start, so a change in AppRepository takes effect
        // on the next recording.
        useWiNTalk = AppRepository.isWinTalkRecordSource()

        // reconnect() serves as the connection check; when it returns false the user is offered
        // the WiNTALK connect screen and recording does not start.
        if (useWiNTalk && !BleConfig.client.reconnect()) {
            showSimpleAlertToast("您还未连接WiNTALK，现在去连接？", buttonText = "去连接", cancelText = "取消") { confirm ->
                if (confirm) {
                    winTalkLauncher.launch(buildIntent(WinTalkStartActivity::class.java, false))
                }
            }
            return
        }

        // Phone mode needs RECORD_AUDIO; when it is missing, recording starts from the permission
        // callback instead.
        if (!useWiNTalk && !isGrantPermissions(Manifest.permission.RECORD_AUDIO)) {
            checkAudioPermission {
                startRecordingAfterPermissionCheck()
            }
            return
        }

        startRecordingAfterPermissionCheck()
    }

    private fun onStopButtonClicked(v: View) {
        showSimpleAlertToast("您当前体征采集中，点击确认结束本次采集任务", buttonText = "确认", cancelText = "取消") {
            if (it) {
                endVital(true)
            }
        }
    }

    private fun onPauseButtonClicked(v: View) {
        if (isPausing) {
            resumeRecord()
        } else {
            pauseRecord()
        }
    }

    private fun onAddDeviceClicked(v: View) {
        // Ignored while recording so the device cannot be changed mid-collection.
        if (isRecording) return
        winTalkLauncher.launch(buildIntent(WinTalkStartActivity::class.java, false))
    }

    /**
     * isSend is false when the device itself reported the pause through notify, so the command is
     * not sent back to it.
     */
    private fun pauseRecord(isSend: Boolean = true) {
        if (!isRecording || isPausing) return

        runOnUiThread {
            // The pause start is stored so resumeRecord and endVital can leave this pause out of
            // split times.
            pauseStartTime = System.currentTimeMillis()
            timerHelper.pauseTimer()
            recordEndUI()
            webFragment?.sendWiNTALKEvent(mapOf("name" to "recordPause").toJson())
            if (useWiNTalk) {
                if (isSend) {
                    BleConfig.client.sendCommand(BleConfig.client.pack(Frame.PAUSE_RECORD))
                }
            } else {
                recordUtil?.pauseRecord()
                XLog.d("手机录音已暂停", LogTag.OTHER)
            }
            isPausing = true
        }


    }

    private fun resumeRecord(isSend: Boolean = true) {
        if (!isRecording || !isPausing) return

        runOnUiThread {
            if (pauseStartTime > 0) {
                // Example: paused at 20,000 and resumed at 23,000 adds 3,000 ms to
                // totalPauseDuration.
                totalPauseDuration += System.currentTimeMillis() - pauseStartTime
                pauseStartTime = 0L
            }
            timerHelper.resumeTimer()
            recordStartUI()
            webFragment?.sendWiNTALKEvent(mapOf("name" to "recording").toJson())

            if (useWiNTalk) {
                if (isSend) {
                    BleConfig.client.sendCommand(BleConfig.client.pack(Frame.RESUME_RECORD))
                }
            } else {
                recordUtil?.resumeRecord()
                XLog.d("手机录音已继续", LogTag.OTHER)
            }
            isPausing = false
        }
    }


    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity starts; on RESULT_OK the device status is redrawn.
     */
    private val winTalkLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                // 处理连接状态变化
                updateDeviceState()
            }
        }

    private fun startRecord(isSend: Boolean = true) {
        if (isRecording) return // 防止重复开始

        // initData runs first so the file, list and pause counters start fresh before systemTime
        // is stamped.
        initData()
        systemTime = System.currentTimeMillis()
        // Set before the UI block is posted, so a second start call returns at the guard right
        // away.
        isRecording = true // 录音状态标志

        runOnUiThread {
            recordStartUI()
            webFragment?.sendWiNTALKEvent(mapOf("name" to "recordStart").toJson())
            timerHelper.startTimer()

            if (useWiNTalk) {
                if (isSend) {
                    BleConfig.client.sendCommand(BleConfig.client.pack(Frame.START_RECORD))
                }
            } else {
                // One RecordUtil is created and reused. Its finish callback uploads the phone
                // recording only in phone mode, because WiNTALK mode uploads from endVital.
                recordUtil = recordUtil ?: RecordUtil(this) { _, file ->
                    if (!useWiNTalk) {
                        endRequest(file)
                    }
                }
                recordUtil?.startRecord()
                XLog.d("手机录音已开始", LogTag.OTHER)
            }
        }
    }

    private fun startRecordingAfterPermissionCheck() {
        // Swaps the start panel shown by initView for the recording controls.
        vBinding.speechGroup.visibility = View.VISIBLE
        vBinding.vitalsGroup.visibility = View.GONE
        startRecord()
    }

    private fun stopRecord(isSend: Boolean) {
        if (!isRecording) return // 防止重复停止

        // Flags reset immediately, while the timer, UI and recording source stop in the posted
        // block. Pause totals and list remain until initData on the next start.
        isRecording = false
        isPausing = false // 重置暂停状态
        systemTime = -1L

        runOnUiThread {
            recordEndUI()
            timerHelper.stopTimer()
            webFragment?.sendWiNTALKEvent(mapOf("name" to "recordEnd").toJson())

            if (useWiNTalk) {
                if (isSend) {
                    BleConfig.client.sendCommand(BleConfig.client.pack(Frame.STOP_RECORD))
                }
            } else {
                recordUtil?.stopRecord()
                XLog.d("手机录音已停止", LogTag.OTHER)
            }
        }
    }

    private fun recordStartUI() {
        runOnUiThread {
            // Starts the wave animation and shows the pause icon; recordEndUI stops it on a static
            // frame and shows the start icon.
            imageApngDrawable.start()
            vBinding.speech.setImageResource(R.drawable.vistal_pause)
        }
    }

    private val imageApngDrawable by lazy {
        ImageApngDrawable(vBinding.recordWave, "audio_wave.png")
    }

    private fun recordEndUI() {
        runOnUiThread {
            imageApngDrawable.stop(com.tortalix.libjsbridge.R.drawable.audio_wave)
            vBinding.speech.setImageResource(R.drawable.vistal_start)
        }
    }

    private fun endVital(isSend: Boolean) {
        if (isRecording) {
            patientInfo?.let {
                // Must run before stopRecord, which resets systemTime to -1. Start 10,000, end
                // 70,000 gives 59,800. Pause time is subtracted as in bindPhysicalAction; ended while
                // paused, the split ends where that pause began.
                it.durationSplit = (if (isPausing) pauseStartTime else System.currentTimeMillis()) - systemTime - totalPauseDuration - 200
                list.add(it)
                systemTime = -1L
            }
        }
        // Read before stopRecord stops the timer.
        duration = timerHelper.getElapsedSeconds(false)
        stopRecord(isSend)
        // Puts the save state into loading, which observer shows as a progress dialog while the
        // upload is prepared.
        winTalkModel.voiceSaveState.startLoading()
        // In WiNTALK mode the file already holds every byte from notify, so upload starts now;
        // phone mode waits for RecordUtil's callback.
        if (useWiNTalk) {
            endRequest(file)
        }
    }

    private fun endRequest(file: File?) {
        // A null file shows a toast and closes the screen without saving.
        if (file == null) {
            showToast("录音文件异常，需要重新录入") { finish() }
            return
        }

        val str = list.toJson()
        XLog.d("切割音频数组:${str}:${timerHelper.getElapsedSeconds(false)}", LogTag.OTHER)

        lifecycleScope.launch {
            // Running inside lifecycleScope, the save is cancelled if the activity is destroyed
            // within this 100 ms delay.
            delay(100.milliseconds)
            winTalkModel.onSave(
                file,
                duration.nullTOEmpty(),
                str,
                mapParam("nurseCollectId").nullTOEmpty()
            )
            duration = null
        }
    }

    private fun initData() {
        // Deleting then creating leaves an empty file, so bytes appended in notify belong only to
        // this recording.
        if (file.exists()) {
            file.deleteRecursively()
        }
        file.createNewFile()
        list.clear()
        systemTime = -1L
        pauseStartTime = 0L
        totalPauseDuration = 0L
        isPausing = false
        vBinding.time.text = ""
    }

    // 设备状态更新方法，统一处理UI逻辑
    @SuppressLint("MissingPermission")
    private fun updateDeviceState() {
        // When connected, tapping the status offers a disconnect (blocked while recording) that
        // clears the stored address and redraws. This activity is registered as the BLE listener
        // only in this branch.
        if (BleConfig.client.reconnect()) {
            vBinding.deviceStatus.text = "WiNTALK已连接"
            vBinding.deviceStatus.setTextColor(getColor(R.color.schedule_main))
            vBinding.addDevice.visibility = View.GONE
            vBinding.deviceStatus.setOnClickListener {
                if (isRecording) return@setOnClickListener
                showSimpleAlertToast("是否断开设备？", cancelText = "否") {
                    if (it) {
                        BleConfig.client.target?.disconnect()
                        // 清除设备地址缓存
                        SharePreferenceUtil.clear("BLUE_TOOTH_ADDRESS")
                        useWiNTalk = true // 断开后默认切换为使用WiNTALK
                        updateDeviceState() // 更新UI
                    }
                }
            }
            BleConfig.client.setListener(this)
        } else {
            // When not connected, WiNTALK mode shows the add-device button, while phone mode only
            // labels the source.
            if (useWiNTalk) {
                vBinding.deviceStatus.text = "未连接"
                vBinding.deviceStatus.setTextColor(getColor(R.color.black))
                vBinding.addDevice.visibility = View.VISIBLE
                vBinding.deviceStatus.setOnClickListener(null)
            } else {
                vBinding.deviceStatus.text = "手机录音模式"
                vBinding.deviceStatus.setTextColor(getColor(R.color.schedule_main))
                vBinding.addDevice.visibility = View.GONE
                vBinding.deviceStatus.setOnClickListener(null)
            }
        }
    }

    override val statusView: View get() = vBinding.titleLl
    /**
     * Keeps the screen on for the whole collection.
     */
    override fun isKeepScreenOn() = true

    override fun observer() {
        // Loading shows a progress dialog. Success posts a physicalRefresh event to the web pages
        // and closes after the toast, while failure shows its msg and keeps the screen open.
        winTalkModel.voiceSaveState.xCollect {
            it.onLoading {
                autoLoading("采集数据处理中,请稍等...", it)
            }.onSuccess {
                postAppEvent(
                    WebFragment.buildDisPatchEvent(mapOf("name" to "physicalRefresh").toJson()), null
                )
                showToast("处理成功", ToastManager.ToastType.SUCCESS) { finish() }
            }.onFail {
                showToast(it.msg)
            }

        }
    }

    @SuppressLint("MissingPermission")
    override fun onDestroy() {
        // Does nothing when idle; mid-recording it also sends STOP_RECORD to the device, and
        // nothing is uploaded.
        stopRecord(true)
        BleConfig.client.setListener(null)
        recordUtil?.clear(true)
        recordUtil = null
        list.clear()
        patientInfo = null
        super.onDestroy()
    }

    @SuppressLint("MissingPermission")
    override fun notify(state: Int, packet: Any?) {
        // Callbacks are ignored entirely in phone mode.
        if (useWiNTalk) {
            when (state) {
                // State 0 during recording stops locally without sending a command, redraws the
                // device status, deletes the collection record and opens the connect screen.
                // performClick gets through because stopRecord has already cleared isRecording.
                0 -> {
                    if (isRecording) {
                        stopRecord(false)
                        updateDeviceState()
                        winTalkModel.deleteVitals(mapParam("nurseCollectId").nullTOEmpty())
                        vBinding.addDevice.performClick()
                        return
                    }
                }

                6 -> {
                    // These frames mirror the device's own controls, so each handler runs with
                    // isSend false and sends nothing back.
                    val frame = packet as Frame
                    val cmd = frame.cmd
                    when (cmd) {
                        Frame.START_RECORD -> {
                            startRecord(false)
                            return
                        }

                        Frame.PAUSE_RECORD -> {
                            pauseRecord(false)
                            return
                        }

                        Frame.RESUME_RECORD -> {
                            resumeRecord(false)
                            return
                        }

                        Frame.STOP_RECORD -> {
                            // A stop frame while idle falls through and does nothing.
                            if (isRecording) {
                                endVital(false)
                                return
                            }
                        }

                        Frame.NOISE_SETTING -> {
                            XLog.d("设置结果${BleUtils.bytesToHex(frame.data)}", LogTag.OTHER)
                            return
                        }
                    }
                }

                10 -> {
                    if (isRecording) {
                        // Raw audio bytes are appended to the recording file; isRecording stays
                        // true while paused, so bytes arriving during a pause are written too.
                        val data = packet as ByteArray
                        FileOutputStream(file, true).use { fos ->
                            fos.write(data)
                        }
                    }
                }
            }
        }
    }
}
