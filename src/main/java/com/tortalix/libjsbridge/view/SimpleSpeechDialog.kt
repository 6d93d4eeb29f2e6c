/*
 * Shows a full-screen dialog that records speech from the phone microphone or from a Bluetooth
 * recorder, sends the recording for offline recognition and then shows the result as a confirm
 * prompt, an automatic action or a patient list. onStart reads the record-source preference and
 * calls startRecording. confirmAndSend stops the recording and moves the state machine from
 * RECORDING to RECOGNIZING. Recognition starts from the RecordUtil callback on the phone path, or
 * directly on the Bluetooth path. The result reaches onRecognizeComplete, which builds the click
 * callback that showSpeechResult wires to the buttons or the grid.
 */
package com.tortalix.libjsbridge.view

import android.Manifest
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.fragment.app.DialogFragment
import app.ble.BleConfig
import cn.ixsatro.bottomdialog.util.runOnUi
import com.google.gson.Gson
import app.ble.DataCallback as BluetoothListener
import com.plugin.veltevex.bluetoothlib.bean.Frame
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.setVisible
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libjsbridge.R
import com.tortalix.libjsbridge.bean.SpeechCmd
import com.tortalix.libjsbridge.bean.SpeechCommand
import com.tortalix.libjsbridge.bean.SpeechPatientInfo
import com.tortalix.libjsbridge.databinding.ItemSpeechPatientinfoBinding
import com.tortalix.libjsbridge.databinding.LayoutSimpleSpeechBinding
import com.tortalix.libjsbridge.model.ISpeechDialogModel
import com.tortalix.libjsbridge.model.WebModel
import com.tortalix.libjsbridge.util.RecordUtil
import com.tortalix.libjsbridge.util.SpeechHandler
import com.tortalix.libjsbridge.util.TimerHelper
import com.tortalix.libjsbridge.util.checkAudioPermission
import com.tortalix.libmmcpapi.api.util.ImageHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.resume
import org.koin.core.context.GlobalContext

/**
 * 精简语音录入弹框
 * 手机录音或 WiN Talk 录音: 录音中 → 识别中 → 语音卡片多轮交互
 */
class SimpleSpeechDialog(private val model: ISpeechDialogModel = GlobalContext.get().get<WebModel>()) : DialogFragment() {

    /**
     * 弹框状态
     */
    enum class State {
        IDLE,          // 空闲
        RECORDING,     // 录音中
        RECOGNIZING,   // 识别中
        COMPLETED      // 完成
    }

    /**
     * Set in onCreateView and cleared in onDestroyView. Every UI access goes through binding?, so
     * late callbacks do nothing once the view is gone.
     */
    private var binding: LayoutSimpleSpeechBinding? = null
    /**
     * Stays null when the host is not a BaseActivity. In that case phone recording returns early
     * and speechHandler is never created.
     */
    private var baseActivity: BaseActivity<*>? = null

    private var currentState: State = State.IDLE
    private var speechHandler: SpeechHandler? = null
    private var timerHelper: TimerHelper? = null
    /**
     * Lazy, and calls requireActivity on first access, so it must first be touched while the
     * fragment is attached. It is the append target for Bluetooth audio chunks and the fallback
     * file for recognition.
     */
    private val fileMp3: File by lazy {
        File(requireActivity().getExternalFilesDir("record"), "simple_speech.mp3")
    }

    /**
     * Chosen in onStart from the model preference and read by every record, stop and Bluetooth
     * branch afterwards.
     */
    private var useWiNTalk = false
    private var recordUtil: RecordUtil? = null
    /**
     * Filled by the RecordUtil callback on the phone path and set to fileMp3 when the Bluetooth
     * recording stops. recognizeSpeech reads it.
     */
    private var recordedFile: File? = null

    // ===== WiN Talk 蓝牙监听 =====
    private val bluetoothListener = object : BluetoothListener {
        // Forwards every Bluetooth event to handleBluetoothEvent. This object becomes the client
        // listener only in startWinTalkRecording.
        override fun notify(type: Int, data: Any?) {
            handleBluetoothEvent(type, data)
        }
    }

    // ===== 回调接口 =====

    /** 识别完成回调 */
    private var completeCallback: ((String, File?) -> Unit)? = null

    /** 角色ID列表 */
    var speechRoleIds: List<String> = emptyList()

    /** 连接WiN Talk的Activity路径 */
    private var winTalkConnectActivity: String = "com.tortalix.mmcp.module.wintalk.WinTalkStartActivity"

    fun setCompleteCallback(callback: (String, File?) -> Unit) {
        completeCallback = callback
    }

    fun setWinTalkConnectActivity(activityName: String) {
        winTalkConnectActivity = activityName
    }

    // ===== 生命周期 =====

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Full-screen style has to be set in onCreate, before the dialog is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle)
        val act = requireActivity()
        if (act is BaseActivity<*>) {
            baseActivity = act
            // Built only for a BaseActivity host. If it stays null, the speechHandler?.handler
            // call in the result callback does nothing.
            speechHandler = SpeechHandler(act)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = LayoutSimpleSpeechBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        dialog?.window?.setNavigationBarColor(Color.WHITE)
        // The timer tick only refreshes the time text. updateTimerDisplay ignores ticks outside
        // RECORDING.
        timerHelper = TimerHelper().also { helper ->
            helper.setSpeechTimerCallback {
                updateTimerDisplay()
            }
        }
        setupButtons()
    }

    override fun onStart() {
        super.onStart()
        // 读取模型偏好
        val prefer = model.webModel.isWinTalkRecordSource()
        // Read on each onStart. startRecording's IDLE guard keeps a later onStart from starting a
        // second recording.
        useWiNTalk = prefer
        // 开始录音
        startRecording()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Resetting to IDLE first turns later confirmAndSend calls and disconnect events, which
        // both require RECORDING, into no-ops.
        currentState = State.IDLE
        stopRecordingInternal()
        timerHelper?.release()
        timerHelper = null

        // 清理录音工具
        recordUtil?.clear(false)
        recordUtil = null

        // 清理蓝牙回调
        val ble = BleConfig.client
        // Returns Bluetooth events to the host activity when it implements the callback. Otherwise
        // it clears the listener, so this dialog's listener stops receiving events.
        if (useWiNTalk && activity is BluetoothListener) {
            ble.setListener(activity as BluetoothListener)
        } else {
            ble.setListener(null)
        }

        speechHandler = null
        binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        completeCallback = null
    }

    // ===== 按钮 =====

    private fun setupButtons() {
        binding?.apply {
            btnCancel.setOnClickListener { cancelRecording() }
            btnConfirm.setOnClickListener { confirmAndSend() }
        }
    }

    // ===== 录音控制 =====

    private fun startRecording() {
        // onStart runs again whenever the dialog becomes visible. This guard allows only one
        // recording per dialog instance.
        if (currentState != State.IDLE) return
        // WiN Talk 设备未连接时跳转到连接页面
        if (useWiNTalk && !BleConfig.client.reconnect()) {
            if (baseActivity != null) {
                baseActivity!!.navigationActivity(winTalkConnectActivity)
            }
            dismiss()
            return

        }
        currentState = State.RECORDING
        // Bluetooth chunks are appended to this file. Without the delete, audio from an earlier
        // session would stay at the front of the new one.
        if (fileMp3.exists()) fileMp3.delete()
        timerHelper?.startTimer()
        showRecordingUI()

        if (useWiNTalk) {
            startWinTalkRecording()
        } else {
            startPhoneRecording()
        }
    }

    /**
     * 停止录音
     */
    private fun stopRecordingInternal() {
        timerHelper?.stopTimer()
        if (useWiNTalk) {
            val ble = BleConfig.client
            // The stop frame is sent only when the client reports a connection. recordedFile is
            // set either way, so recognition still uses whatever audio was appended.
            if (ble.reconnect()) {
                ble.sendCommand(ble.pack(Frame.STOP_RECORD))
            }
            recordedFile = fileMp3
        } else {
            recordUtil?.stopRecord()
        }
    }

    // ===== 手机录音 =====

    private fun startPhoneRecording() {
        val act = baseActivity ?: return
        // Without the permission, checkAudioPermission is given startPhoneRecordingInternal as its
        // grant callback, so recording begins only after the grant.
        if (!act.isGrantPermissions(Manifest.permission.RECORD_AUDIO)) {
            checkAudioPermission(act) {
                startPhoneRecordingInternal()
            }
            return
        }
        startPhoneRecordingInternal()
    }

    private fun startPhoneRecordingInternal() {
        if (recordUtil == null) {
            // Created once and reused. Its completion callback ignores the duration, stores the
            // file and starts recognition, which is how the phone path reaches recognizeSpeech.
            recordUtil = RecordUtil(activity) { duration: Float, file: File? ->
                recordedFile = file
                recognizeSpeech()
            }
        }
        // A null recordUtil makes the comparison true, so only an explicit false from startRecord
        // closes the dialog.
        val ok = recordUtil?.startRecord() != false
        if (!ok) {
            dismiss()
        }
    }

    // ===== WiN Talk =====

    private fun startWinTalkRecording() {
        val ble = BleConfig.client
        // The listener is registered before the start frame is sent, so audio events that follow
        // are routed to this dialog.
        ble.setListener(bluetoothListener)
        val frame = ble.pack(Frame.START_RECORD)
        ble.sendCommand(frame)
        XLog.d("WinTalk录音已开始", LogTag.OTHER)
    }

    private fun handleBluetoothEvent(type: Int, data: Any?) {
        // Events are ignored entirely when the phone source is in use, even if a listener is still
        // attached.
        if (useWiNTalk) { // 如果是WinTalk的音频
            when (type) {
                0 -> {
                    XLog.d("WinTalk设备已断开", LogTag.OTHER)
                    // The type 0 branch logs a disconnect. It acts only while recording: it stops,
                    // shows a toast and closes without recognizing.
                    if (currentState == State.RECORDING) {
                        stopRecordingInternal()
                        baseActivity?.let {
                            with(ToastManager) {
                                it.showToast("WinTalk设备已断开")
                            }
                        }
                        dismiss()
                    }
                }

                10 -> {
                    // 录音数据 - 自己存储到文件
                    val audioBytes = data as ByteArray
                    try {
                        val fos = FileOutputStream(fileMp3, true)
                        fos.use {
                            it.write(audioBytes)
                        }
                    } catch (e: Exception) {
                        XLog.e("写入录音文件失败: " + e.message, LogTag.OTHER)
                    }
                }

                6 -> {
                    // 硬件按键或录音控制指令
                    val frame = data as Frame
                    when (frame.cmd) {
                        Frame.START_RECORD -> XLog.d("WinTalk硬控Start", LogTag.OTHER)
                        Frame.PAUSE_RECORD -> XLog.d("WinTalk硬控Pause", LogTag.OTHER)
                        Frame.RESUME_RECORD -> XLog.d("WinTalk硬控Resume", LogTag.OTHER)
                        Frame.STOP_RECORD -> {
                            XLog.d("WinTalk硬控Stop", LogTag.OTHER)
                            // A hardware stop goes through the same path as the confirm button.
                            // runOnUi moves it to the UI thread before views and state are
                            // touched.
                            runOnUi {
                                confirmAndSend() // 停止录音并开始识别
                            }
                        }
                    }
                }
            }
        }
    }

    // ===== UI更新 =====

    private fun showRecordingUI() {
        binding?.apply {
            setVisible(recordPanel, true)
            setVisible(resultPanel, false)
            statusText.text = "正在听您说..."
            timeText.text = "0:00"

            setVisible(waveView, true)
            // 显示波形动画
            val resId = R.drawable.wave_gif
            // This local value is the fragment's current activity and may be null if the fragment
            // is detached.
            val activity = activity
            ImageHelper.loadImage(activity, resId, R.drawable.load_fail, waveView)
            setVisible(btnCancel, true)
            setVisible(btnConfirm, true)
        }
    }

    private fun updateTimerDisplay() {
        if (currentState == State.RECORDING) {
            // The true argument asks the timer for its display form of elapsed time.
            binding?.timeText?.text = timerHelper?.getElapsedSeconds(true)
        }
    }

    // ===== 按钮回调 =====

    private fun cancelRecording() {
        // 清理录音资源
        stopRecordingInternal()
        completeCallback?.invoke("cancel", null)
        dismiss()
    }

    private fun confirmAndSend() {
        // Ignores a second tap or a hardware stop after recognition has started. Together with the
        // state set below, this gives one stop per recording.
        if (currentState != State.RECORDING) return
        val elapsed = timerHelper?.getElapsedSeconds(false)
        // Elapsed time is cut to whole seconds, and a null timer counts as 0. Anything under one
        // second shows "too short" and closes the dialog without recognizing.
        val totalSeconds = elapsed?.toInt() ?: 0
        if (totalSeconds < 1) {
            // 录音时长太短，提示用户
            baseActivity?.let {
                with(ToastManager) {
                    it.showToast("识别时间过短")
                }
            }
            dismiss()
            return
        }
        // The state is set before stopping, so a stop event raised during stopRecordingInternal
        // cannot run confirmAndSend again.
        currentState = State.RECOGNIZING
        stopRecordingInternal()
        binding?.apply {
            setVisible(recordPanel, false)
            setVisible(resultPanel, true)
            resultTip.text = "正在识别中..."
        }
        // 若是wintalk的 再手动调用识别方法
        if (useWiNTalk) {
            recognizeSpeech()
        }
    }

    // ===== 语音识别 =====

    private fun recognizeSpeech() {
        // 未得到手机录音文件时使用默认录音文件
        val file = recordedFile ?: fileMp3
        if (!file.exists()) {
            // With a null command, showSpeechResult takes its no-command branch. The tip is
            // displayed, and the callback runs with (null, true).
            onRecognizeComplete(null, "无识别文字", "无识别结果")
            return
        }

        model.aiSpeechRecognizeOffline(file, speechRoleIds) { speechCommand, speechText, tip ->
            activity?.runOnUiThread {
                onRecognizeComplete(speechCommand, speechText, tip)
            }
        }
    }

    /**
     * 识别完成
     * 根据语音监听接口获取的识别结果显示
     */
    private fun onRecognizeComplete(t: SpeechCommand?, speechText: String, tip: String) {
        // 显示识别的结果文字
        if (speechText.isNotEmpty()) {
            binding?.apply {
                resultText.visibility = View.VISIBLE
                dash.visibility = View.VISIBLE
                resultText.text = speechText
            }
        }
        // 显示多轮问答的界面
        val speechDialogClickCallback: (SpeechCmd?, Boolean) -> Unit = { cmd, delayed ->
            if (cmd == null && !delayed) {
                dismiss()
            } else {
                speechHandler?.handler(t) {
                    if (delayed) delay(1000)
                    dismiss()
                    suspendCancellableCoroutine { continuation -> continuation.resume(cmd) }
                }
            }
        }
        showSpeechResult(t, tip, speechDialogClickCallback)
    }

    /**
     * 识别完成显示规则
     * 单条指令: 需要确认时显示确认按钮，否则直接处理
     * 多条指令: 以患者列表展示供用户选择
     * 无指令: 显示提示或正在打开咨询页面
     */
    private fun showSpeechResult(
        t: SpeechCommand?,
        tip: String,
        callback: (SpeechCmd?, Boolean) -> Unit
    ) {
        // The outer check guarantees a non-empty list, so the inner else-if always takes the
        // multi-result branch when the size is not 1.
        if (t != null && !t.speechCmds.isNullOrEmpty()) {
            if (t.speechCmds.size == 1) {
                val speechResultName = t.speechCmds[0].speechCmdDesc.nullTOEmpty()
                // 正常返回语音卡片
                val desc = if (speechResultName.isEmpty()) "处理中..." else "${TranslateUtil.translate("好的，")}${
                    t.speechCmds[0].speechCmdDesc.nullTOEmpty()
                }"
                val speechCmd = t.speechCmds[0]
                // A confirm flag asks the user with Yes/No buttons. Without it, the command is
                // passed on at once with delayed true, so the dialog stays visible for a second.
                if (speechCmd.speechCmdConfirmFlag) {
                    binding?.apply {
                        resultTip.text =
                            "${TranslateUtil.translate("我听到您说")}${speechCmd.speechCmdBizText}${
                                TranslateUtil.translate(
                                    "，是"
                                )
                            }${speechCmd.speechCmdText}${TranslateUtil.translate("吗?")}"
                        setVisible(confirmButtons, true)
                        btnNo.setOnClickListener { callback.invoke(null, false) }
                        btnYes.setOnClickListener { callback.invoke(t.speechCmds[0], false) }
                    }
                } else {
                    binding?.resultTip?.text = desc
                    callback.invoke(t.speechCmds[0], true)
                }

            } else if (t.speechCmds.isNotEmpty()) {  // 多条指令时供用户选择
                binding?.apply {
                    resultTip.text =
                        "${TranslateUtil.translate("已为您查询到")}${t.speechCmds.size}${
                            TranslateUtil.translate(
                                "结果，请选择"
                            )
                        }"
                    setVisible(patientGrid, true)
                }
                // dataList and cmdList are filled together and stay in the same order, so a grid
                // position indexes the matching command. Entries whose data cannot be parsed are
                // left out of both lists.
                val dataList: MutableList<SpeechPatientInfo> = mutableListOf()
                val cmdList: MutableList<SpeechCmd> = mutableListOf()
                t.speechCmds.forEach {
                    var speechPatientInfo: SpeechPatientInfo? = null
                    try {
                        speechPatientInfo =
                            Gson().fromJson(it.speechCmdData, SpeechPatientInfo::class.java)
                    } catch (e: Exception) {
                        // 无法解析的数据跳过
                    }
                    speechPatientInfo?.let { info ->
                        dataList.add(info)
                        cmdList.add(it)
                    }
                }
                // The height is based on the parsed entries only, not on the raw command count.
                setGridViewHeight(dataList.size)
                val adapter = SpeechPatientInfoAdapter(dataList)
                binding?.apply {
                    patientGrid.adapter = adapter
                    patientGrid.setOnItemClickListener { _, _, position, _ ->
                        callback.invoke(cmdList[position], false)
                    }
                }
            }
        } else {
            // 未返回指令时显示提示
            binding?.resultTip?.text = if (!t?.consultUrl.isNullOrBlank()) "正在打开咨询页面..." else tip
            callback.invoke(null, true)
        }

    }

    /**
     * Sets a fixed grid height with two items per row, capped at 4 rows. Example at density 2: 3
     * items give (3+1)/2 = 2 rows, 160 px items and 16 px spacing, so 160*2 + 16 = 336 px. 9 items
     * give 5 rows, capped to 4.
     */
    private fun setGridViewHeight(piecesize: Int) {
        binding?.patientGrid?.let {
            it.setScrollContainer(true)
            it.overScrollMode = View.OVER_SCROLL_ALWAYS

            // 每行两项，最多显示4行
            val rowsPerPage = minOf(4, (piecesize + 1) / 2)

            // 80 dp and 8 dp are converted to pixels through the display density.
            val itemHeight = (80 * resources.displayMetrics.density).toInt()
            val spacing = (8 * resources.displayMetrics.density).toInt()
            val gridHeight = (itemHeight * rowsPerPage + spacing * (rowsPerPage - 1))

            val layoutParams = it.layoutParams
            layoutParams.height = gridHeight
            it.layoutParams = layoutParams
        }
    }


    // ===== 内部类 =====

    inner class SpeechPatientInfoAdapter(private val dataList: List<SpeechPatientInfo>) :
        BaseAdapter() {

        override fun getCount(): Int = dataList.size

        override fun getItem(position: Int): SpeechPatientInfo = dataList[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup?
        ): View {
            val cell = dataList[position]

            // 初始化 ViewBinding（带缓存复用）
            val binding: ItemSpeechPatientinfoBinding
            val itemView: View

            // New cells keep their binding in the view tag. Recycled cells read it back, which
            // avoids inflating again and looking up views for each row.
            if (convertView == null) {
                binding = ItemSpeechPatientinfoBinding.inflate(
                    requireActivity().layoutInflater,
                    parent,
                    false
                )
                itemView = binding.root
                itemView.tag = binding
            } else {
                // 复用缓存的 ViewBinding
                itemView = convertView
                binding = itemView.tag as ItemSpeechPatientinfoBinding
            }

            binding.name.text = cell.name
            binding.deptName.text = cell.deptName
            // The bed number is followed by the translated bed suffix.
            binding.bunk.text = cell.bedNo + TranslateUtil.translate("床")

            return itemView
        }
    }


}
