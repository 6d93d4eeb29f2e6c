/*
 * Wraps one Agora RTC engine for a live-broadcast call. initializeAndJoinChannel must run first,
 * since it creates the engine every other method uses, and onDestroy stops capture, leaves the
 * channel and destroys the engine. Engine callbacks arrive in mRtcEventHandler, which records
 * remote uids other than myUid in uidS and forwards join, offline and mute events to the
 * AgoraInterface given at construction. Camera, microphone and screen-share methods change what is
 * published through updateMediaOptions, with isLocalVideo remembering whether the camera was last
 * stopped. Once isDestroyed is set, most public methods and the forwarded callbacks return without
 * acting.
 */
package com.tortalix.libmmcpcommon.agora

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.SurfaceView

import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog

import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.Constants
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.RtcEngineConfig
import io.agora.rtc2.ScreenCaptureParameters
import io.agora.rtc2.video.VideoCanvas
import io.agora.rtc2.video.VideoEncoderConfiguration

class AgoraHelper(agoraInterface: AgoraInterface) {
    /**
     * Assigned only in initializeAndJoinChannel; an engine call before that throws, which
     * onDestroy avoids by checking isInitialized.
     */
    private lateinit var mRtcEngine: RtcEngine

    /**
     * Holds 1234 until initializeAndJoinChannel sets the caller's uid; used to skip our own join
     * event and, in swapSurface, to choose local rather than remote rendering.
     */
    var myUid = 1234
        private set
    /**
     * Set true by startPreview and false by stopPreview; startVideo reads it to decide whether to
     * publish the camera or stop the preview again.
     */
    private var isLocalVideo = true//本地摄像头开启关闭
    /**
     * Becomes 0 when screen capture starts and -1 after startVideo or stopScreenShare.
     */
    private var isShare = -1//是否切换到 分享屏幕
    /**
     * Remote uids now in the channel; being a set, a repeated join adds nothing, and its iteration
     * order is not guaranteed to match join order.
     */
    private val uidS = HashSet<Int>()

    /**
     * Volatile so the write in onDestroy is visible to checks made from other threads.
     */
    @Volatile
    private var isDestroyed = false
    /**
     * One instance reused by every screen share; startScreenSharePreview overwrites its fields
     * before each capture.
     */
    private val screenCaptureParameters = ScreenCaptureParameters()
    val agoraInterface: AgoraInterface

    /**
     * Only onUserJoined is filtered against myUid; offline and mute events are passed on for any
     * uid.
     */
    interface AgoraInterface {
        fun onUserJoined(uid: Int, elapsed: Int)
        fun onUserOffline(uid: Int, reason: Int)
        fun onUserMuteAudio(uid: Int, muted: Boolean)
        fun onUserMuteVideo(uid: Int, muted: Boolean)
    }

    init {
        this.agoraInterface = agoraInterface
    }

    /**
     * Registered as the engine's handler at creation; the four forwarded callbacks drop events
     * once destroyed, while the others only log.
     */
    private val mRtcEventHandler: IRtcEngineEventHandler = object : IRtcEngineEventHandler() {
        override fun onError(err: Int) {
            super.onError(err)
            XLog.d("Agora Error:$err", LogTag.APP)
        }

        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            super.onJoinChannelSuccess(channel, uid, elapsed)
            XLog.d("join Success:$uid", LogTag.APP)
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            super.onUserJoined(uid, elapsed)
            if (isDestroyed) return
            XLog.d("user join:$uid", LogTag.APP)
            // Our own uid is neither stored nor reported, so uidS holds remote users only.
            if (uid != myUid) {
                uidS.add(uid)
                agoraInterface.onUserJoined(uid, elapsed)
            }
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            super.onUserOffline(uid, reason)
            if (isDestroyed) return
            XLog.d("onUserOffline:$uid", LogTag.APP)
            // Removing a uid that was never stored does nothing, and the owner is still notified.
            uidS.remove(uid)
            agoraInterface.onUserOffline(uid, reason)
        }

        override fun onUserMuteAudio(uid: Int, muted: Boolean) {
            super.onUserMuteAudio(uid, muted)
            if (isDestroyed) return
            XLog.d("onUserMuteAudio:$uid：$muted", LogTag.APP)
            agoraInterface.onUserMuteAudio(uid, muted)
        }

        override fun onUserMuteVideo(uid: Int, muted: Boolean) {
            super.onUserMuteAudio(uid, muted)
            if (isDestroyed) return
            XLog.d("onUserMuteVideo:$uid：$muted", LogTag.APP)
            agoraInterface.onUserMuteVideo(uid, muted)
        }

        override fun onLocalVideoStateChanged(
            source: Constants.VideoSourceType?, state: Int, error: Int
        ) {
            super.onLocalVideoStateChanged(source, state, error)
            // Only state changes of the screen-capture source are logged; camera source changes
            // are ignored.
            if (source == Constants.VideoSourceType.VIDEO_SOURCE_SCREEN_PRIMARY) {
                when (state) {
                    // capture failed
                    3 -> if (error == 2) {
                        XLog.d("Screen sharing has been cancelled", LogTag.APP)
                    } else {
                        XLog.d("Screen sharing start failed for error $error", LogTag.APP)
                    }

                    // capturing
                    2 -> if (error == 0) {
                        XLog.d("Screen sharing start successfully.", LogTag.APP)
                    }
                }
            }
        }
    }

    /**
     * Starts screen capture and switches publishing to it; only when a view is given is a local
     * screen preview rendered into it, so null means publish without a preview.
     */
    fun startScreenShare(activity: Activity, surfaceView: SurfaceView? = null) {
        if (isDestroyed) return
        startScreenSharePreview(activity)
        surfaceView?.run {
            mRtcEngine.setupLocalVideo(
                VideoCanvas(
                    this, 2, 2, 2, 0
                )
            )
            mRtcEngine.startPreview(Constants.VideoSourceType.VIDEO_SOURCE_SCREEN_PRIMARY)
        }
    }

    private fun startScreenSharePreview(activity: Activity) {
        mRtcEngine.setParameters("{\"che.video.mobile_1080p\":true}");
        val dm = DisplayMetrics()
        // Real metrics give the full panel size, so the height below keeps the whole screen's
        // aspect ratio.
        activity.windowManager.defaultDisplay.getRealMetrics(dm)
        screenCaptureParameters.captureVideo = true
        screenCaptureParameters.videoCaptureParameters.width = 720
        // Width is fixed at 720 and height scales with it, e.g. a 1080x2400 screen gives 720 /
        // 1080 * 2400 = 1600.
        screenCaptureParameters.videoCaptureParameters.height = (720.0f / dm.widthPixels * dm.heightPixels).toInt()
        screenCaptureParameters.videoCaptureParameters.framerate = 15
        screenCaptureParameters.captureAudio = true
        screenCaptureParameters.audioCaptureParameters.captureSignalVolume = 50
        mRtcEngine.startScreenCapture(screenCaptureParameters)
        // Publishes the screen tracks and stops camera publishing; isAudio stays null, so
        // microphone fields are left unset.
        updateMediaOptions(true, false)
        isShare = 0
    }

    /**
     * Builds fresh options on each call: screen video and audio follow isScreen, while camera and
     * microphone fields are set only when their argument is non-null; the engine's return code is
     * only logged.
     */
    private fun updateMediaOptions(
        isScreen: Boolean, isVideo: Boolean? = null, isAudio: Boolean? = null
    ) {
        if (isDestroyed) return
        val channelMediaOptions = ChannelMediaOptions()
        channelMediaOptions.channelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING
        channelMediaOptions.clientRoleType = 1
        isVideo?.run {
            channelMediaOptions.autoSubscribeVideo = true
            // Camera and custom video publishing always change together, and remote video
            // subscription is switched on whenever isVideo is given, even when false.
            channelMediaOptions.publishCameraTrack = isVideo
            channelMediaOptions.publishCustomVideoTrack = isVideo
        }
        isAudio?.run {
            channelMediaOptions.publishMicrophoneTrack = isAudio
            channelMediaOptions.autoSubscribeAudio = true
        }
        channelMediaOptions.publishScreenCaptureVideo = isScreen
        channelMediaOptions.publishScreenCaptureAudio = isScreen

        val code = mRtcEngine.updateChannelMediaOptions(channelMediaOptions)
        XLog.d("updateMediaOptions code==:$code", LogTag.APP)
    }

    /**
     * Returns the last uid other than the given one in the set's iteration order, or null if uidS
     * is empty or holds only that uid; e.g. {5, 9} with uid 9 gives 5.
     */
    fun filterUid(uid: Int): Int? {
        return uidS.toTypedArray().lastOrNull { it != uid }
    }

    /**
     * Returns -1 if creating or configuring the engine throws, otherwise joinChannel's result; the
     * encoder setup and the join itself run outside the try. myUid is set first so callbacks can
     * compare against it.
     */
    fun initializeAndJoinChannel(
        context: Context, appId: String, agoraToken: String, channelName: String, agoraUId: Int
    ): Int {
        try {
            myUid = agoraUId
            val config = RtcEngineConfig()
            config.mContext = context.applicationContext
            config.mAppId = appId
            config.mChannelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING
            config.mAudioScenario = Constants.AudioScenario.getValue(Constants.AudioScenario.DEFAULT)
            config.mEventHandler = mRtcEventHandler
            mRtcEngine = RtcEngine.create(config)
            mRtcEngine.setParameters(
                "{\"rtc.report_app_scenario\":" + "{\"appScenario\":" + 100 + "," + "\"serviceType\":" + 11 + "," + "\"appVersion\":\"" + RtcEngine.getSdkVersion() + "\"" + "}}"
            )
        } catch (e: Exception) {
            return -1
        }
        mRtcEngine.setVideoEncoderConfiguration(
            VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_640x360,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE
            )
        )
        // Joins with the same live-broadcast profile as the engine config; which tracks are
        // published is changed later through updateMediaOptions.
        val options = ChannelMediaOptions()
        options.channelProfile = Constants.CHANNEL_PROFILE_LIVE_BROADCASTING
        options.clientRoleType = 1
        return mRtcEngine.joinChannel(agoraToken, channelName, myUid, options)
    }

    fun leaveChannel() {
        if (isDestroyed) return
        mRtcEngine.leaveChannel()
    }

    fun onDestroy() {
        // Runs at most once and only after the engine exists; the flag is set before teardown so
        // forwarded callbacks and guarded methods stop acting. A throw is only logged, and the
        // remaining steps, including clearing uidS, are then skipped.
        if (isDestroyed || !::mRtcEngine.isInitialized) return
        isDestroyed = true
        try {
            mRtcEngine.run {
                stopScreenCapture()
                stopPreview()
                leaveChannel()
            }
            RtcEngine.destroy()
            uidS.clear()
        } catch (e: Exception) {
            XLog.d("AgoraHelper onDestroy error: ${e.message}", LogTag.APP)
        }
    }

    fun setupRemoteVideo(surfaceView: SurfaceView, uid: Int) {
        if (isDestroyed) return
        mRtcEngine.setupRemoteVideo(VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid))
    }

    fun startAudio() {
        if (isDestroyed) return
        mRtcEngine.muteLocalAudioStream(false)
    }

    /**
     * Records the camera as on, then unmutes the local video stream and restarts the preview.
     */
    fun startPreview() {
        if (isDestroyed) return
        isLocalVideo = true
        mRtcEngine.muteLocalVideoStream(false)
        mRtcEngine.startPreview()
    }

    /**
     * Enables video, binds the local camera to the view and starts the preview; camera and
     * microphone are published only if the camera was not last stopped, otherwise the preview is
     * stopped again so a stopped camera stays off when views are rebound.
     */
    fun startVideo(surfaceView: SurfaceView) {
        if (isDestroyed) return

        isShare = -1
        mRtcEngine.enableVideo()
        // 设置本地渲染视图
        mRtcEngine.setupLocalVideo(
            VideoCanvas(
                surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, myUid
            )
        )

        // 开启预览
        mRtcEngine.startPreview()


        // 设置 允许远端音、视频流
        if (isLocalVideo) {
            updateMediaOptions(false, isVideo = true, isAudio = true)
        } else {
            //视频开关标识符修改，不再次打开本地视频渲染
            stopPreview()
        }
    }

    fun stopAudio() {
        if (isDestroyed) return
        mRtcEngine.muteLocalAudioStream(true)
    }

    fun stopPreview() {
        if (isDestroyed) return
        // Cleared before muting, so a later startVideo keeps the camera off.
        isLocalVideo = false
        mRtcEngine.muteLocalVideoStream(true)
        mRtcEngine.stopPreview()
    }

    /**
     * Clears the local canvas and stops capture; when isVideo is true the camera preview restarts,
     * and the options then stop screen publishing and set camera publishing to isVideo with
     * microphone fields unset.
     */
    fun stopScreenShare(isVideo: Boolean) {
        if (isDestroyed) return
        // 停止分享屏幕
        mRtcEngine.setupLocalVideo(VideoCanvas(null, 2, 2, 2, 0))
        mRtcEngine.stopScreenCapture()
        isShare = -1
        if (isVideo) {
            startPreview()
        }
        updateMediaOptions(false, isVideo)
    }

    fun swapCamera() {
        if (isDestroyed) return
        mRtcEngine.switchCamera()
    }

    /**
     * Puts swapUid's video in bigSurface and bigUid's in swapSurface, using startVideo for
     * whichever side is myUid; e.g. myUid 7, swapUid 7, bigUid 12 renders the local camera in
     * bigSurface and user 12 in swapSurface.
     */
    fun swapSurface(swapUid: Int, bigUid: Int, bigSurface: SurfaceView, swapSurface: SurfaceView) {
        if (isDestroyed) return
        if (swapUid.toString() == myUid.toString()) {
            startVideo(bigSurface)
            setupRemoteVideo(swapSurface, bigUid)
        } else if (bigUid.toString() == myUid.toString()) {
            setupRemoteVideo(bigSurface, swapUid)
            startVideo(swapSurface)
        } else {
            setupRemoteVideo(bigSurface, swapUid)
            setupRemoteVideo(swapSurface, bigUid)
        }
    }

    /**
     * Counts remote users only, because myUid is never added.
     */
    fun uidSSize(): Int {
        return uidS.size
    }
}
