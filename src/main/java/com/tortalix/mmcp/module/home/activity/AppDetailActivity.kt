/*
 * Shows one App passed in the intent extra "args": its name, HTML description and icon, plus a
 * button that opens the trial path with the app's arguments. If the app has a video, the VideoView
 * plays it once prepared. The loading indicator, preview image and play button are switched by the
 * prepared and error listeners. Without a video, a static image is shown and the video controls
 * are hidden.
 */
package com.tortalix.mmcp.module.home.activity

import android.net.Uri
import android.os.Build
import android.os.Parcelable
import android.view.View
import android.widget.MediaController
import com.luck.picture.lib.R
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.isInterfaceImplemented
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libjsbridge.util.openLink
import com.tortalix.libmmcpapi.api.util.ImageHelper
import com.tortalix.libmmcpcommon.bean.App
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.libpush.push.util.toHtml
import com.tortalix.mmcp.databinding.ActivityAppDetailBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 应用详情
 */
class AppDetailActivity : BaseActivity<ActivityAppDetailBinding>() {
    private val commonViewModel: CommonViewModel by viewModel()
    override fun bindView() {
        //从页面参数args读取应用信息
        val app: App? = if (!isInterfaceImplemented(App::class.java, Parcelable::class.java)) {
            intent?.getSerializableExtra("args") as App?
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            intent?.getParcelableExtra<Parcelable>("args") as App?
        } else {
            intent?.getParcelableExtra("args", App::class.java)
        }
        vBinding.appName.text = nullTOEmpty(app?.appName)
        vBinding.appDesc.text = nullTOEmpty(app?.appDesc).toHtml()
        ImageHelper.loadImage(this, app?.appIcon, R.drawable.ps_image_placeholder, vBinding.icon)
        vBinding.openTry.setOnClickListener {
            // The lambda reads app when the button is tapped and passes appArguments under the key
            // "jsonParams".
            openLink(app?.appTrialPath, mapOf("jsonParams" to nullTOEmpty(app?.appArguments)))
        }
        //播放视频图片
        if (nullTOEmpty(app?.appVideo).isNotEmpty()) {
            // The same formatted URL feeds both the VideoView and the preview frame loaded once
            // the video is prepared.
            val app_video = commonViewModel.formatUrl(app?.appVideo)
            vBinding.video.setVideoURI(Uri.parse(app_video))
            vBinding.video.setMediaController(MediaController(this))
            vBinding.video.setOnErrorListener { mp, what, extra ->
                XLog.d("video error $what  $extra",LogTag.APP)
                ToastManager.showToast(this,"视频播放错误",type= ToastManager.ToastType.FAIL)
                vBinding.loading.visibility = View.GONE
                vBinding.videoPreview.setImageResource(R.drawable.ps_image_placeholder)
                // Returning false leaves the error unhandled, so VideoView goes on with its own
                // error handling, which can show its default error dialog.
                return@setOnErrorListener false
            }
            // The indicator stays visible until either the prepared or the error listener hides
            // it.
            vBinding.loading.visibility = View.VISIBLE
            // The play button appears only after preparation, so start() is only reachable on a
            // prepared video.
            vBinding.video.setOnPreparedListener {
                ImageHelper.loadVideo(this, app_video, com.tortalix.libjsbridge.R.drawable.load_fail, vBinding.videoPreview)
                vBinding.loading.visibility = View.GONE
                vBinding.play.visibility = View.VISIBLE
                // A tap hides the button and the preview overlay before playback starts; the
                // MediaController attached earlier handles later control.
                vBinding.play.setOnClickListener {
                    vBinding.play.visibility = View.GONE
                    vBinding.videoPreview.visibility = View.GONE
                    vBinding.video.start()
                }
            }
        } else {
            // With no video, appImage fills the preview view instead.
            ImageHelper.loadImage(this, commonViewModel.formatUrl(app?.appImage), R.drawable.ps_image_placeholder, vBinding.videoPreview)
            vBinding.video.visibility = View.GONE
            vBinding.play.visibility = View.GONE
        }
    }
}
