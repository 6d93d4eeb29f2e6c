/*
 * Runs the live speech-recognition meeting screen: it starts and binds a foreground
 * RealRecognitionService, shows the service's callbacks as text, timer and wave animation, and
 * starts or stops meetings through WinTalkModel. bindView passes the intent's params to the
 * service as JSON and then binds; onServiceConnected registers the callback and either requests a
 * stop or starts recording for a meetingId taken from the intent. Starting a new meeting goes
 * button, notification permission, startMeeting, then the meeting id from startMeetingState, then
 * startRecord. Stopping goes stopMeeting, then stopMeetingState completion, then openMeetingLink
 * and finish. isFloat decides whether onDestroy also stops the recording.
 */
package com.tortalix.mmcp.module.wintalk

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.route.buildIntent
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.libBaseIsDebug
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.openSystemSetting
import com.tortalix.libbase.base.util.parseJson
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.util.ImageApngDrawable
import com.tortalix.libjsbridge.util.checkAudioPermission
import com.tortalix.libjsbridge.util.openLink
import com.tortalix.libpush.push.PushManager
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.ActivityRealRecognitionBinding
import com.tortalix.mmcp.module.home.model.WinTalkModel
import app.ble.BleConfig
import org.koin.androidx.viewmodel.ext.android.viewModel

class RealRecognitionActivity : BaseActivity<ActivityRealRecognitionBinding>() {

    override fun isKeepScreenOn(): Boolean = true

    /**
     * Set only in onServiceConnected and cleared in onDestroy; every use is null-safe, so actions
     * before binding do nothing.
     */
    internal var recognitionService: RealRecognitionService? = null
    private val winTalkModel by viewModel<WinTalkModel>()
    /**
     * Becomes true only through the float button; onDestroy then skips manualStop, so the service
     * keeps recording after this page closes.
     */
    private var isFloat = false
    /**
     * Handed to the service on connect; most UI updates are posted with runOnUiThread.
     */
    internal val recognitionCallback = object : RealRecognitionService.RecognitionCallback {
        override fun onRecognitionResult(result: String) = runOnUiThread { updateResultText(result) }
        override fun onTimeUpdate(time: String) = runOnUiThread { updateTimeText(time) }
        override fun recordStart() {
            disMissLoadingView()
            vBinding.speechBt.setImageResource(com.tortalix.libjsbridge.R.drawable.stop_video)
            imageApngDrawable.start()
            vBinding.speechFloat.isVisible = true
        }

        // Device-driven events only act on a matching state: recordEnd stops only while recording,
        // and deviceStart starts only while idle.
        override fun recordEnd() = runOnUiThread(::stopMeetingIfRecording)
        override fun onRecognitionFailure() = runOnUiThread(::onConnectFailed)
        override fun deviceStart() = runOnUiThread(::startMeetingIfIdle)
        override fun startWinTalkSearch() {
            winTalkLauncher.launch(
                this@RealRecognitionActivity.buildIntent(WinTalkStartActivity::class.java, false)
            )
        }

        // Returns the current RECORD_AUDIO grant; when it is missing, a request is launched but
        // false is still returned for this attempt.
        override fun permission(): Boolean {
            val permission =
                isGrantPermissions(Manifest.permission.RECORD_AUDIO)
            if (!permission) checkAudioPermission { }
            return permission
        }
    }

    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // Assumes the bound service returns RecognitionBinder; any other binder would throw
            // ClassCastException here.
            val binder = service as RealRecognitionService.RecognitionBinder
            recognitionService = binder.getService()
            recognitionService?.setRecognitionCallback(recognitionCallback)
            // 处理停止请求
            val isStop = intent?.getStringExtra("args") == "STOP_TAG"
            // An "args" extra equal to STOP_TAG turns this launch into a stop request, and no
            // recording starts.
            if (isStop) return requestStopMeeting()

            // 开始录音
            val meetingId: String? = try {
                getMapParams(intent)?.get("meetingId") as? String
            } catch (e: Exception) {
                if (libBaseIsDebug) e.printStackTrace()
                null
            }
            // Recording starts at once only when the intent carries a non-empty meetingId;
            // otherwise the user starts the meeting with the button. A false startRecord shows a
            // toast and then closes the page.
            if (meetingId.nullTOEmpty().isNotEmpty() == true) {
                if (recognitionService?.startRecord(meetingId.nullTOEmpty()) == false) {
                    with(ToastManager) {
                        showToast("请授予录音权限") { finishOnFailure() }
                    }
                }
            }
        }

        // Detaches the callback so the service stops calling into this activity.
        override fun onServiceDisconnected(name: ComponentName?) {
            recognitionService?.setRecognitionCallback(null)
        }
    }

    override fun bindView() {
        // 接管返回物理键
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // While recording, back asks for confirmation; confirming finishes with isFloat
                // false, so onDestroy calls manualStop.
                if (recognitionService?.isRecording == true) {
                    // 如果在录音 弹窗询问是否停止
                    with(ToastManager) {
                        this@RealRecognitionActivity.showSimpleAlertToast(
                            "当前正在会议中，确定并退出会议？",
                            buttonText = "退出会议",
                            cancelText = "取消",
                        ) { onExitDialogResult(it) }
                    }
                } else finish()
            }
        })
        initView()
        vBinding.speechBt.setOnClickListener {
            onSpeechButtonClicked(it)
        }
        val serviceIntent = Intent(this, RealRecognitionService::class.java)
        // Adds GROUP_ORG_ID and ORG_ID to the intent params and sends them as a JSON "params"
        // extra; with no params, the service gets no extra.
        if (getMapParams() != null) {
            val params = getMapParams()
                ?.plus("GROUP_ORG_ID" to winTalkModel.groupOrgId)
                ?.plus("ORG_ID" to winTalkModel.orgId)
            serviceIntent.putExtra("params", params!!.toJson())
        }
        // The service is both started and bound, so it remains a started service after this
        // activity unbinds.
        startForegroundService(serviceIntent)
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    override fun observer() {
        // Loading toggles the dialog, success hands the new meeting id to onMeetingIdReceived, and
        // failure shows the error message.
        winTalkModel.startMeetingState.xCollect {
            it.onLoading { loading ->
                showLoading(loading)
            }.onSuccess { data ->
                onMeetingIdReceived(data)
            }.onFail {
                with(ToastManager) {
                    this@RealRecognitionActivity.showToast(it.msg)
                }
            }
        }
        // When the stop request completes, the meeting link opens and the page finishes.
        winTalkModel.stopMeetingState.xCollect {
            it.onLoading { loading ->
                showLoading(loading)
            }.onComplete {
                openMeetingLink()
            }
        }
    }

    /**
     * The callback is cleared before any stop, so the service no longer reports to a closing
     * activity. unbindService throws IllegalArgumentException when nothing is bound, which is
     * caught.
     */
    override fun onDestroy() {
        recognitionService?.setRecognitionCallback(null)
        if (!isFloat) {
            recognitionService?.manualStop()
        }
        try {
            unbindService(serviceConnection)
        } catch (e: IllegalArgumentException) {
            // 服务未绑定时忽略
        }
        recognitionService = null
        imageApngDrawable.stop()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Scrolls to the bottom so the latest recognized text is visible.
        vBinding.scroll.fullScroll(View.FOCUS_DOWN)
    }

    private fun initView() {
        vBinding.time.text = ""
        // When called from bindView the service is not bound yet, so the float button stays hidden
        // until recordStart shows it.
        vBinding.speechFloat.isVisible = recognitionService?.isRecording == true
        vBinding.back.setOnClickListener { onBackClicked(it) }
        vBinding.speechFloat.setOnClickListener { onFloatClicked(it) }
        vBinding.addDevice.setOnClickListener { onSearchWinTalkClicked(it) }
        updateDeviceState()
    }

    /**
     * 返回按钮点击事件
     */
    fun onBackClicked(view: View) {
        // Goes through the dispatcher so the recording check in the back callback also applies
        // here.
        onBackPressedDispatcher.onBackPressed()
    }

    /**
     * 悬浮按钮点击事件，设置悬浮状态并关闭页面
     */
    fun onFloatClicked(view: View) {
        // The service's float flag is set before finish, and isFloat keeps onDestroy from stopping
        // the recording.
        recognitionService?.setFloat(true)
        isFloat = true
        // 主动关闭页面，不再停止录音
        finish()
    }

    /**
     * “添加设备”按钮点击，启动WinTalk设备搜索页面
     */
    fun onSearchWinTalkClicked(view: View) {
        // 如果正在录音中，不处理设备连接
        if (recognitionService?.isRecording == true) return
        // 启动设备搜索界面
        recognitionCallback.startWinTalkSearch()
    }

    /**
     * 断开蓝牙连接确认，执行断开操作并更新UI
     */
    fun onDisconnectConfirmed(confirm: Boolean) {
        if (confirm) {
            // Disconnects the current BLE target, refreshes the service's device state, clears the
            // saved address and resets the status UI.
            BleConfig.client.target?.disconnect()
            recognitionService?.updateWinTalkState()
            SharePreferenceUtil.clear("BLUE_TOOTH_ADDRESS")
            vBinding.deviceStatus.text = "未连接"
            vBinding.addDevice.isVisible = true
        }
    }

    /**
     * 创建录音波形动画绘制
     */
    private val imageApngDrawable: ImageApngDrawable by lazy {
        // Created lazily so vBinding exists at first use.
        ImageApngDrawable(vBinding.recordWave, "audio_wave.png")
    }

    /**
     * WinTalk搜索页面返回结果处理，更新设备状态及UI
     */
    internal val winTalkLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                recognitionService?.updateWinTalkState()
                updateDeviceState()
            }
        }

    /**
     * 录音按钮点击：录音中则结束会议，否则在系统就绪时开始会议
     */
    fun onSpeechButtonClicked(view: View) {
        if (recognitionService?.isRecording == true) {
            // 正在录音，优先处理结束会议
            requestStopMeeting()
        } else {
            // When idle, a tap only starts a meeting once the service reports it is ready;
            // otherwise the tap is ignored.
            if (recognitionService?.systemInitReady() == true) {
                startMeeting()
            }
        }
    }

    /**
     * 点击设备断开确认弹窗
     */
    fun onDeviceStatusClicked(view: View) {
        // 如果正在录音中，不处理设备连接
        if (recognitionService?.isRecording == true) return
        // 显示断开连接提示框
        with(ToastManager) {
            this@RealRecognitionActivity.showSimpleAlertToast(
                "是否断开设备？",
                cancelText = "否",
            ) { onDisconnectConfirmed(it) }
        }
    }

    private fun updateDeviceState() {
        // The reconnect() result picks the label, its color and whether tapping the status opens
        // the disconnect dialog.
        if (BleConfig.client.reconnect()) {
            vBinding.deviceStatus.text = "WiNTALK已连接"
            vBinding.deviceStatus.setLinkTextColor(getColor(R.color.schedule_main))
            vBinding.deviceStatus.setOnClickListener { onDeviceStatusClicked(it) }
            vBinding.addDevice.isVisible = false
        } else {
            vBinding.deviceStatus.text = "未连接"
            vBinding.deviceStatus.setLinkTextColor(getColor(R.color.black))
            vBinding.deviceStatus.setOnClickListener(null)
            vBinding.addDevice.isVisible = true
        }
    }

    internal fun showLoading(show: Boolean) =
        autoLoading("加载中···", show)

    private fun requestStopMeeting() {
        // Clears floating mode, then sends the stop request with the service's meetingId (null
        // becomes empty) and cloud flag.
        recognitionService?.setFloat(false)
        val meetingId = recognitionService?.meetingId.nullTOEmpty()
        winTalkModel.stopMeeting(meetingId, recognitionService?.isCloud == true)
    }

    private fun onExitDialogResult(confirm: Boolean) {
        if (confirm) {
            // The service's float flag is cleared so the stop in onDestroy is not treated as
            // floating.
            recognitionService?.setFloat(false)
            finish()
        }
    }

    private fun startMeeting() {
        // Notification permission is asked first because the meeting runs in a foreground service.
        PushManager.requestPermission(this) { onNotificationPermissionResult(it) }
    }

    private fun onNotificationPermissionResult(granted: Boolean) {
        if (!granted) with(ToastManager) {
            this@RealRecognitionActivity.showToast(
                "请授予通知权限，否则后台使用会有异常",
                ToastManager.ToastType.WARN
            ) { openSystemSetting() }
        }
        else {
            // Drops meetingId and url from the intent params and adds deviceType. For example
            // {meetingId:"m1", url:"u", title:"t"} with a reconnected device becomes {title:"t",
            // deviceType:"1"}.
            val params = getMapParams()?.filterKeys {
                it != "meetingId"
            }?.filterKeys {
                it != "url"
            } ?: mapOf()
            val typeParam = params + ("deviceType" to (if (BleConfig.client.reconnect()) "1" else "0"))
            winTalkModel.startMeeting(
                typeParam as Map<String, Any>,
                recognitionService?.isCloud == true
            )
        }
    }

    private fun onMeetingIdReceived(id: String?) {
        // Notifies the web layer with a meetingRefresh event, then records under the returned id,
        // using an empty string when the id is null.
        postAppEvent(WebFragment.buildDisPatchEvent(mapOf("name" to "meetingRefresh").toJson()), null)
        recognitionService?.startRecord(id.nullTOEmpty())
    }

    private fun finishOnFailure() = finish()

    private fun onConnectFailed() {
        disMissLoadingView()
        with(ToastManager) {
            this@RealRecognitionActivity.showToast("连接失败") { finishOnFailure() }
        }
    }

    private fun openMeetingLink() {
        // Re-reads meetingId from the intent to choose how the link is built.
        val meetingId: String? = try {
            getMapParams(intent)?.get("meetingId") as? String
        } catch (e: Exception) {
            if (libBaseIsDebug) e.printStackTrace()
            null
        }
        // An intent meetingId means the service link is used as is; otherwise the service's id is
        // inserted after "meetingId=", so "...?meetingId=" with id 42 becomes "...?meetingId=42".
        val url = if (meetingId.nullTOEmpty().isNotEmpty()) {
            recognitionService?.getLinkUrl()
        } else {
            recognitionService?.getLinkUrl()?.replace("meetingId=", "meetingId=${recognitionService?.meetingId}")
        }
        // Finishing here with isFloat false makes onDestroy call manualStop.
        openLink(url)
        finish()
    }

    private fun startMeetingIfIdle() {
        if (recognitionService?.isRecording == false) {
            startMeeting()
        }
    }

    private fun stopMeetingIfRecording() {
        if (recognitionService?.isRecording == true) {
            requestStopMeeting()
        }
    }

    private fun updateResultText(text: String) {
        // Refreshes the title from the service on each result and replaces the content with the
        // given text rather than appending to it.
        vBinding.title.text = recognitionService?.meetingTitle
        vBinding.content.text = text
        vBinding.scroll.fullScroll(View.FOCUS_DOWN)
    }

    private fun updateTimeText(time: String) {
        vBinding.time.text = time
    }

    companion object
}
