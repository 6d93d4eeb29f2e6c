/*
 * Runs the video meeting screen. After camera and audio permission is granted, `handle` starts
 * chat with the IM app key, styles the window and turns the "args" extra into `MeetingParams`. It
 * then asks `agoraModel` for the meeting config. `observer` watches that config: it shows loading,
 * puts `AgoraScreenFragment` into the container on success, or shows a toast and closes on
 * failure.
 */
package com.tortalix.mmcp.module.agora

import android.os.Bundle
import android.view.Window
import com.google.gson.Gson
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.getXColor
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libjsbridge.databinding.ActivityFragmentBinding
import com.tortalix.libjsbridge.util.checkCameraAndAudioPermission
import com.tortalix.libmmcpcommon.agora.EMHelper
import com.tortalix.libmmcpcommon.bean.MeetingParams
import com.tortalix.mmcp.R
import com.tortalix.mmcp.module.agora.fragment.AgoraScreenFragment
import com.tortalix.mmcp.module.agora.model.AgoraModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class AgoraActivity : BaseActivity<ActivityFragmentBinding>() {


    //会议
    private val agoraModel: AgoraModel by viewModel()

    /**
     * Each state sent by `meetingConfig` passes through this chain, so loading, success and
     * failure all come from the one request started in `handle`.
     */
    override fun observer() {
        //观察会议配置
        agoraModel.meetingConfig.xCollect {
            it.onLoading { show -> autoLoading(isLoading = show) }
                .onSuccess {
                    //获取到会议配置 显示视频屏幕界面
                    val fragment = supportFragmentManager.fragmentFactory
                        .instantiate(classLoader, AgoraScreenFragment::class.java.name)
                        .apply { arguments = Bundle() } as AgoraScreenFragment
                    //加载content
                    supportFragmentManager.beginTransaction()
                        .replace(com.tortalix.libjsbridge.R.id.activity_container, fragment, "")
                        .commit()
                }
                .onFail {
                    with(ToastManager) {
                        showToast("加载异常，稍后重试") {
                            // `finish` runs in the toast callback, so the screen closes only after
                            // the message is shown.
                            finish()
                        }
                    }
                }
        }
    }

    override fun changeStatusFountColor(isLight: Boolean, window: Window?) {
        // Always passes false, whatever `isLight` is.
        super.changeStatusFountColor(false, window)
    }

    override fun hasStatusBar(): Boolean {
        return false
    }

    override fun bindView() {
        // `handle` runs only from the permission callback, so no setup happens until both
        // permissions are handled.
        checkCameraAndAudioPermission {
            handle()
        }
    }

    fun handle() {
        //设置聊天IM
        agoraModel.getIMInfo()?.let {
            // Chat is set up only when both the IM info and its `appKey` are non-null.
            it.appKey?.run { EMHelper.init(this@AgoraActivity, this) }
        }
        navigationBarColor(window, getXColor(android.R.color.black))
        vBinding.root.setBackgroundResource(R.color.agora_bg)
        vBinding.watermark.setWaterMark("", this, android.R.color.transparent)
        try {
            // A missing extra gives null, and Gson returns null for null input, so `!!` throws and
            // the catch below shows a toast and closes.
            intent?.getStringExtra("args").let {
                XLog.d("远程会诊入参:$it", LogTag.APP)
                val meetingParams = Gson().fromJson(it, MeetingParams::class.java)
                agoraModel.getMeetingConfig(meetingParams!!)
            }

        } catch (e: Exception) {
            with(ToastManager) {
                showToast("数据异常，稍后重试") {
                    finish()
                }
            }
        }
    }

}
