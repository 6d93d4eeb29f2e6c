/*
 * Plays the video at the http or https address in the "args" intent extra in full screen.
 * bindView() checks the address, attaches a standard controller with completion, error, prepare
 * and title components, selects the Ijk decoder and starts playback. Pause, resume and release
 * follow the activity's own lifecycle. The IBrowser overrides turn off the floating home button
 * and the status bar.
 */
package com.tortalix.libjsbridge.activity

import android.view.View
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libjsbridge.IBrowser
import com.tortalix.libjsbridge.databinding.ActivityVideoBinding
import xyz.doikki.videocontroller.R
import xyz.doikki.videocontroller.StandardVideoController
import xyz.doikki.videocontroller.component.CompleteView
import xyz.doikki.videocontroller.component.ErrorView
import xyz.doikki.videocontroller.component.PrepareView
import xyz.doikki.videocontroller.component.TitleView
import xyz.doikki.videoplayer.ijk.IjkPlayerFactory

class VideoActivity : BaseActivity<ActivityVideoBinding>(), IBrowser {

    override fun bindView() {
        val url = intent?.getStringExtra("args").nullTOEmpty()
        // A missing extra becomes an empty string and fails this check. The activity finishes from
        // the toast's callback, not at once.
        if (!url.startsWith("http")) {
            ToastManager.showToast(this, "入参不支持") {
                finish()
            }
            return
        }
        val player = vBinding.video
        player.setUrl(url)
        player.startFullScreen()

        val controller = StandardVideoController(this)
        val completeView = CompleteView(this)
        (completeView.findViewById<View>(R.id.stop_fullscreen))?.setOnClickListener {
            finish()
        }
        controller.addControlComponent(completeView)
        val errorView = ErrorView(this)
        controller.addControlComponent(errorView)
        val prepareView = PrepareView(this)
        controller.addControlComponent(prepareView)
        val titleView = TitleView(this)
        (titleView.findViewById<View>(R.id.back))?.setOnClickListener { finish() }
        controller.addControlComponent(titleView)
        player.setVideoController(controller)

        //使用IjkPlayer解码
        player.setPlayerFactory(
            IjkPlayerFactory.create()
        )
        // The controller and player factory are set before start() so the first playback uses
        // them.
        player.start()
    }

    override fun onDestroy() {
        // The player is released before super.onDestroy() tears down the activity.
        vBinding.video.release()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        vBinding.video.pause()
    }

    override fun onResume() {
        super.onResume()
        vBinding.video.resume()
    }

    override fun isShowFloatHome(): Boolean {
        return false
    }

    override fun hasStatusBar(): Boolean {
        return false
    }

    override fun sendScreenCapture() {

    }
}
