/*
 * Runs a full-screen push-to-talk voice dialog: holding a finger records audio, releasing submits
 * or cancels, and sliding onto the lock icon keeps recording hands-free until a second tap. In
 * short mode the audio is written to a local PCM file and sent to offline recognition; in long
 * mode it is streamed over a WebSocket and the partial text is gathered by SpeechText. Control
 * follows onStart → connectSpeech → connected (recording) → touch handling → getSpeechCommand →
 * showSpeechResult → SpeechHandler. The shared state is isLock, which gates touch handling, the
 * timer display and whether the recorder callback starts recognition.
 */
package com.tortalix.libjsbridge.view

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.fragment.app.DialogFragment
import com.google.gson.Gson
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.setVisible
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libjsbridge.R
import com.tortalix.libjsbridge.bean.SpeechCmd
import com.tortalix.libjsbridge.bean.SpeechCommand
import com.tortalix.libjsbridge.bean.SpeechPatientInfo
import com.tortalix.libjsbridge.databinding.ItemSpeechPatientinfoBinding
import com.tortalix.libjsbridge.databinding.LayoutSpeechNewBinding
import com.tortalix.libjsbridge.model.ISpeechDialogModel
import com.tortalix.libjsbridge.model.WebModel
import com.tortalix.libjsbridge.util.RecordUtil
import com.tortalix.libjsbridge.util.SpeechHandler
import com.tortalix.libjsbridge.util.SpeechText
import com.tortalix.libmmcpapi.api.util.ImageHelper
import com.tortalix.libmmcpapi.api.util.keepEndSlash
import com.tortalix.libmmcpapi.api.util.toWebSocketUrl
import com.tortalix.libmmcpapi.api.websocket.WebSocketManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.resume
import org.koin.core.context.GlobalContext

/**
 * The model defaults to the WebModel registered in Koin; it supplies the server address, org ids
 * and the two recognition calls.
 */
class SpeechComponentsDialog(val model: ISpeechDialogModel = GlobalContext.get().get<WebModel>()) : DialogFragment() {
    /**
     * False while the finger hovers over cancel or lock, so that a release there does not submit.
     */
    private var isSend: Boolean = true // 是否发送
    private var webSocketManager: WebSocketManager? = null // WebSocket管理类
    @Volatile
    private var isLock: Int = 0 // 是否锁定 -1：识别中 1:锁定中,2:锁定可操作 3：抬起刷新 0：未锁定
    private var recordUtil: RecordUtil? = null
    private var mFile: File? = null
    private var isLongSpeech = false
    private var isShowContent = true

    /**
     * 长语音识别文本
     */
    private val speechText = SpeechText()

    //语音识别使用的角色ID
    var speechRoleIds: List<String> = emptyList()
    /**
     * Lazy because the path needs an attached activity; connected() deletes and recreates the file
     * for each recording.
     */
    private val filePcm: File by lazy { File(requireActivity().getExternalFilesDir("record"), "speech.pcm") } //录音文件

    private var speechHandler: SpeechHandler? = null
    /**
     * -1 means no recording has started, which the touch handler treats as "too short".
     */
    private var delayTime: Long = -1 //开始录音时间
    private var binding: LayoutSpeechNewBinding? = null
    private var completeCallback: ((String, File?) -> Unit)? = null
    private var baseActivity: BaseActivity<*>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
        // The SpeechHandler is created only when the host is a BaseActivity; otherwise it stays
        // null and recognized commands are not executed.
        if (requireActivity() is BaseActivity<*>) {
            baseActivity = requireActivity() as BaseActivity<*>
            speechHandler = SpeechHandler(baseActivity!!)
        }
        // The socket manager exists only in long mode; in short mode every webSocketManager call
        // below is a null-safe no-op.
        if (isLongSpeech) {
            webSocketManager = WebSocketManager()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = LayoutSpeechNewBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroy() {
        super.onDestroy()
        completeCallback = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        delayTime = -1
        // Teardown runs with isLock at -1, so the socket onFailure handler, which acts only at 0,
        // does not call cancel. Resetting it to 0 at the end lets the next onStart reconnect.
        isLock = -1
        binding?.buttonLl?.visibility = View.GONE
        binding?.speechResult?.visibility = View.GONE
        binding?.girdLl?.visibility = View.GONE
        recordUtil?.stopRecord()
        recordUtil?.clear(false)
        recordUtil = null
        webSocketManager?.disConnect()
        webSocketManager?.release()
        webSocketManager = null
        speechHandler = null
        speechText.clear()
        showSpeechConnect(false)
        isLock = 0
        binding = null
    }

    override fun onStart() {
        super.onStart()
        // Starts recording only from the idle state, so returning to the foreground during
        // recognition or lock mode does not restart it.
        if (isLock == 0) connectSpeech()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.apply {
            navigationBarColor = Color.WHITE
        }
        setupViews()
    }

    // 连接语音服务
    private fun connectSpeech() {
        delayTime = System.currentTimeMillis()
        //先清空所有ui显示
        binding?.speechPanel?.visibility = View.VISIBLE
        speechText.clear()
        binding?.content?.setText("")
        binding?.dash?.visibility = View.GONE
        if (!isLongSpeech)
            binding?.speechResult?.visibility = View.GONE

        // The recorder callback starts recognition unless lock mode has reached state 3. In that
        // state the user's tap in lockUI triggers it instead, so stopping the recorder there does
        // not recognize before the send tap.
        recordUtil = RecordUtil(activity, callback = { _, file ->
            mFile = file
            if (isLock != 3) {
                getSpeechCommand()
            }
        }).apply {
            initTimer()
        }
        recordUtil?.timerHelper?.setSpeechTimerCallback {
            updateTimerDisplay()
        }
        // Short mode needs no server connection and starts recording at once; long mode waits for
        // the socket onOpen.
        if (!isLongSpeech) {
            connected()
            return
        }
        val url = model.webModel.baseUrl.toWebSocketUrl().keepEndSlash()
        // The sample rate in the path falls back to 16000 when no recorder exists, so the server
        // decodes the PCM at the rate being recorded.
        webSocketManager?.initWebSocket(
            "${url}my/socket/aimy/api/socket/speech-recognition/pcm/" + "${model.webModel.groupOrgId}/${model.webModel.regionOrgId}/true/${recordUtil?.getSampleRate() ?: 16000}",
            object : WebSocketManager.XWebSocketListener {
                override fun onMessage(message: String) {
                    activity?.runOnUiThread {
                        // Each socket message is merged by SpeechText, and the first element of
                        // its result is the whole text so far.
                        binding?.content?.setText(speechText.handler(message).first)
                    }
                }

                override fun onOpen() {
                    connected()
                }

                override fun onFailure() {
                    // A socket failure is reported only while idle; in the other states the dialog
                    // is already recognizing or locked.
                    if (isLock == 0) {
                        cancel(true)
                        baseActivity?.let {
                            ToastManager.showToast(it, "语音链接异常")
                        }
                    }
                }

                override fun onClosed() {}
            })
    }

    // 已连接
    internal fun connected() {
        if (filePcm.exists()) filePcm.deleteRecursively()
        filePcm.createNewFile()
        showSpeechConnect(true)
        // Every audio chunk is appended to the PCM file only in short mode and is always offered
        // to the socket. If the recorder refuses to start, the dialog closes.
        if (recordUtil?.startRecord(recordDataListener = { data ->
                if (!isLongSpeech) {
                    FileOutputStream(filePcm, true).use {
                        it.write(data)
                    }
                }
                webSocketManager?.send(data)
            }) == false) {
            dismiss()
        }
    }

    // 获取语音命令
    private fun getSpeechCommand() {
        // Setting -1 makes any later touch outside the result panel close the dialog.
        isLock = -1
        binding?.speechPanel?.setVisible(false)//speechPanel
        binding?.speechResult?.visibility = View.VISIBLE//speechResult
        binding?.content?.visibility = if (isLongSpeech) View.VISIBLE else View.GONE//content
        binding?.dash?.visibility = if (isLongSpeech) View.VISIBLE else View.GONE//dash
        binding?.speechResultTip?.text = "正在识别中..."//speechResultTip
        // Shared by both recognition paths: it shows the recognized text if there is any, then
        // lets showSpeechResult pick a command. A command or an automatic submit goes to
        // SpeechHandler, whose block waits one second after an automatic submit (so the tip can be
        // read), closes the dialog and yields the chosen command.
        val handle: (SpeechCommand?, String, String) -> Unit = { speechCommand, content, tip ->
            activity?.runOnUiThread {
                if (content.isNotEmpty()) {
                    binding?.content?.visibility = View.VISIBLE//content
                    binding?.dash?.visibility = View.VISIBLE//dash
                    binding?.content?.setText(content)
                }
                showSpeechResult(speechCommand, tip) { cmd, submit ->
                    if (cmd != null || submit) speechHandler?.handler(speechCommand) {
                        if (submit) delay(1000)
                        dismiss()
                        suspendCancellableCoroutine { it.resume(cmd) }
                    }
                    else dismiss()
                }

            }
        }
        if (isLongSpeech) {
            model.speechRecognize(speechText.getContent(), speechRoleIds, handle)
        } else {
            // mFile is set only by the recorder callback; without it a placeholder result is shown
            // and nothing is sent to the server.
            if (mFile == null) {
                handle(null, "无识别文字", "无识别结果")
                return
            }
            model.aiSpeechRecognizeOffline(filePcm, speechRoleIds, handle)
        }
    }

    // 显示语音结果
    fun showSpeechResult(
        speechCommand: SpeechCommand?, tip: String, handle: (SpeechCmd?, submit: Boolean) -> Unit
    ) {
        activity?.runOnUiThread {
            val speechCmds = speechCommand?.speechCmds
            // There are three outcomes. One command with no confirm flag runs at once. One command
            // with the flag asks yes/no. Several commands are shown as a patient grid. Everything
            // else, including a null or empty command list, submits with a null command.
            if (speechCommand != null && !speechCmds.isNullOrEmpty()) {
                if (speechCmds.size == 1) {
                    val singleCmd = speechCmds[0]
                    if (!singleCmd.speechCmdConfirmFlag) {
                        binding?.speechResultTip?.text = getTip(singleCmd)
                        handle(speechCmds[0], true)
                        return@runOnUiThread
                    }
                    binding?.speechResultTip?.text =
                        "${TranslateUtil.translate("我听到您说")}${singleCmd.speechCmdBizText}${TranslateUtil.translate("，是")}${singleCmd.speechCmdText}${TranslateUtil.translate("吗?")}"
                    binding?.buttonLl?.visibility = View.VISIBLE
                    binding?.speechNo?.setOnClickListener {
                        handle(null, false)
                    }
                    binding?.speechYes?.setOnClickListener {
                        handle(speechCmds[0], false)
                    }
                } else if (speechCmds.isNotEmpty()) {
                    binding?.speechResultTip?.text =
                        "${TranslateUtil.translate("已为您查询到")}${speechCmds.size}${TranslateUtil.translate("结果，请选择")}"
                    binding?.girdLl?.visibility = View.VISIBLE
                    // Each command's data is parsed as patient JSON, and failures become null so
                    // that indexes stay aligned with speechCmds.
                    val list = speechCmds.map {
                        try {
                            Gson().fromJson(
                                it.speechCmdData, SpeechPatientInfo::class.java
                            )
                        } catch (e: Exception) {
                            null
                        }
                    }
                    setGridViewHeight(list.size)
                    // Only the commands whose data parsed are kept, so grid position i maps back
                    // to the right command after nulls are dropped from the adapter list.
                    val shownCmds = speechCmds.filterIndexed { index, _ -> list[index] != null }
                    binding?.girdLl?.adapter =
                        SpeechPatientInfoAdapter(list.filterNotNull())
                    binding?.girdLl?.setOnItemClickListener { _, _, i, _ ->
                        handle(shownCmds[i], false)
                    }
                }
                return@runOnUiThread
            }
            // With no command, the tip shows either the consult notice or the caller's tip.
            // Submitting with a null command still passes the whole SpeechCommand to the handler.
            binding?.speechResultTip?.text = if (speechCommand?.consultUrl?.isNotBlank() == true)
                "正在打开咨询页面···" else tip
            handle.invoke(null, true)
        }
    }

    // 拿到语音指令后的结果提示
    private fun getTip(
        singleCmd: SpeechCmd, prefix: String = "", postfix: String = ""
    ): String = if (singleCmd.speechCmdDesc.nullTOEmpty()
            .isEmpty()
    ) "处理中···" else "${TranslateUtil.translate("好的，")}$prefix${singleCmd.speechCmdDesc.nullTOEmpty()}$postfix"

    // 设置动态的gridView的高
    private fun setGridViewHeight(size: Int) {
        binding?.girdLl?.let { girdLl ->
            girdLl.isScrollContainer = true
            girdLl.overScrollMode = View.OVER_SCROLL_ALWAYS
            //设置gridView高度，8dp为gridView的垂直间距
            val count = ((size + 1) / 2).coerceAtMost(4)
            val height = (80 * resources.displayMetrics.density).toInt()
            val margin = (8 * resources.displayMetrics.density).toInt()
            val layoutParams = girdLl.layoutParams
            layoutParams.height = (count - 1) * margin + height * count
            girdLl.layoutParams = layoutParams
        }
    }

    // 设置触摸监听
    @SuppressLint("ClickableViewAccessibility")
    private fun setupViews() = binding?.root?.setOnTouchListener { _, event ->
        handleTouchEvents(event)
        true
    }

    //显示或隐藏录音界面
    private fun showSpeechConnect(isConnect: Boolean) {
        binding?.speechTitle?.setVisible(isConnect)
        binding?.speechTip?.setVisible(isConnect)
        binding?.ivCancel?.setVisible(isConnect)
        binding?.ivLock?.setVisible(isConnect)
        binding?.speechTip?.setVisible(isConnect)
        if (!isLongSpeech)
            binding?.content?.setVisible(isConnect && isShowContent)
        // The animated wave is loaded only when showing the recording UI; hiding leaves it as it
        // is.
        if (isConnect) {
            binding?.speechWave?.setVisible(true)
            binding?.speechWave?.let {
                ImageHelper.loadImage(activity, R.drawable.wave_gif, R.drawable.load_fail, it)
            }
        }
    }

    // 判断手指位置是否在视图上
    private fun isFingerOnView(
        view: View?,
        event: MotionEvent?,
        isLeftTop: Boolean = false,
        isRightTop: Boolean = false,
        isBottom: Boolean = false
    ): Boolean = view?.let { v ->
        event?.let { e ->
            val rawX = e.rawX
            val rawY = e.rawY
            val location = IntArray(2).apply { v.getLocationOnScreen(this) }
            val (left, top) = location
            val right = left + v.width
            val bottom = top + v.height
            // The three flags switch from a box test to open regions. Left-top is true anywhere
            // left of the view's right edge and above its bottom, right-top is true anywhere right
            // of its left edge and above its bottom, and bottom is true anywhere below its top. A
            // null view or event gives false.
            when {
                isLeftTop -> rawX < right && rawY < bottom
                isRightTop -> rawX > left && rawY < bottom
                isBottom -> rawY > top
                else -> rawX >= left && rawX <= right && rawY >= top && rawY <= bottom
            }
        }
    } ?: false

    /**
     * Enters hands-free mode: the finger is already up, so from here on only click listeners drive
     * the flow.
     */
    private fun lockUI() {
        binding?.let { bind ->
            isLock = 2
            bind.ivLock.setVisible(false)
            bind.ivSpeech.setBackgroundResource(R.drawable.speech_end) //speechBtn
            bind.ivCancel.setOnClickListener {//cancelBtn
                cancel()
            }
            bind.ivSpeech.setOnClickListener {
                // The first tap stops recording and closes the socket, and moving to state 3 keeps
                // the recorder callback from recognizing. The second tap starts recognition.
                when (isLock) {
                    2 -> {
                        isLock = 3
                        recordUtil?.stopRecord()
                        webSocketManager?.disConnect()
                        bind.ivSpeech.setBackgroundResource(R.drawable.speech_submit)
                        updateTimerDisplay()
                        bind.speechWave.setImageResource(R.drawable.wave)
                        bind.speechTitle.text = "等待发送···"
                    }

                    3 -> getSpeechCommand()
                }
            }
        }
    }

    //处理触摸事件
    @SuppressLint("MissingPermission")
    fun handleTouchEvents(event: MotionEvent) {
        // While recognizing, only a press outside the result panel closes the dialog; all other
        // events are ignored.
        if (isLock == -1) {
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (isFingerOnView(binding?.speechResult, event)) return
                dismiss()
            }
            return
        }
        // Locked states are driven by button clicks, so raw touches are ignored.
        if (isLock == 2 || isLock == 3) return  // 锁定的时候，ui已经设置点击事件，所以这里不处理

        //未锁定的情况
        if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) {
            // 录音时间不足1秒时提示并关闭
            if (delayTime == -1L || System.currentTimeMillis() - delayTime < 1000) {
                baseActivity?.let {
                    ToastManager.showToast(it, "识别时间过短")
                }
                dismiss()
                return
            }
            //抬起时手指在锁定按钮上，进入锁定模式
            if (isLock == 1) {
                lockUI()
                return
            }
            // Submitting only stops the recorder; getSpeechCommand is reached from the recorder
            // callback set in connectSpeech.
            if (isSend) submit() else cancel()
            return
        }
        // 根据手指位置更新取消和锁定按钮的状态
        binding?.apply {
            // Hover tests use the widened regions, so sliding toward a corner is enough to select
            // cancel or lock. Lock wins the state (1), and either one clears isSend.
            val cancel = isFingerOnView(ivCancel, event, isLeftTop = true)
            ivCancel.setBackgroundResource(if (cancel) R.drawable.cancel_select else R.drawable.cancel)
            val lock = isFingerOnView(ivLock, event, isRightTop = true)
            ivLock.setBackgroundResource(if (lock) R.drawable.lock_select else R.drawable.lock_unselect)
            isLock = if (lock) 1 else 0
            isSend = !cancel && !lock
            // 设置ui显示
            when {
                cancel -> speechTip.text = "松开取消"
                lock -> speechTip.text = "松开锁定录音模式"
                else -> updateTimerDisplay()
            }

        }
    }

    // 发送命令
    private fun submit() {
        // Releases the socket so that no further audio is streamed once recording ends.
        recordUtil?.stopRecord()
        webSocketManager?.release()
    }

    // 取消命令
    internal fun cancel(isError: Boolean = false) {
        binding?.content?.setText("")
        // This is the only place the completion callback is invoked, always with a null file.
        // "error" comes from a socket failure and "cancel" from a user cancel.
        completeCallback?.invoke(if (isError) "error" else "cancel", null)
        dismiss()
    }

    // 更新计时器显示
    private fun updateTimerDisplay() {
        // The timer is not shown over lock-hover (1) or waiting-to-send (3), nor over cancel-hover
        // while unlocked, so the release hints set in handleTouchEvents stay visible.
        if (isLock == 1 || isLock == 3 || !isSend && isLock != 2) return
        binding?.speechTip?.text = recordUtil?.timerHelper?.getElapsedSeconds(true)
    }

    //设置完成回调
    fun setCompleteCallback(mCompleteCallback: (String, File?) -> Unit) {
        this.completeCallback = mCompleteCallback
    }

    //设置是否显示语音文字
    fun setShowText(isShowText: Boolean) {
        isShowContent = isShowText
    }

    //患者信息列表适配器
    inner class SpeechPatientInfoAdapter(val dataList: List<SpeechPatientInfo>) :
        BaseAdapter() {

        override fun getCount(): Int {
            return dataList.size
        }

        override fun getItem(position: Int): Any {
            return dataList[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val info = dataList[position]
            // Each new row keeps its binding in the view tag, so recycled rows reuse it without
            // inflating again.
            val itemView = convertView ?: ItemSpeechPatientinfoBinding.inflate(
                requireActivity().layoutInflater, parent, false
            ).run {
                root.tag = this
                root
            }
            val viewBinding = itemView.tag as ItemSpeechPatientinfoBinding
            viewBinding.name.text = info.name//name
            viewBinding.deptName.text = info.deptName//deptName
            // The bed number is followed by a translated bed suffix.
            viewBinding.bunk.text = info.bedNo + TranslateUtil.translate("床") //bunk,床号
            return itemView
        }
    }
}
