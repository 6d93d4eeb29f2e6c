/*
 * Shows and manages three floating windows over an activity: a home button that returns to a given
 * activity, a real-recognition button that launches another activity, and a speech ball that folds
 * partly off the screen edge. Each init method returns early while its window is already showing.
 * Otherwise it builds a content view, attaches it to a FloatWindow, docks it on the right and
 * shows it. The home and speech windows snap to the nearer edge after a drag and rotate their
 * content 180 degrees on the left side. The speech ball's collapsed and side flags are shared by
 * its drag listener, click toggle and a delayed collapse runnable, and recycle dismisses every
 * window and resets this state.
 */
package com.tortalix.libmmcpcommon.components

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libbase.base.util.dpToPx
import com.tortalix.libcommon.R
import com.tortalix.libcommon.databinding.LayoutHomeBinding
import com.tortalix.libmmcpapi.api.util.ImageHelper
import draggable.FloatDragListener
import floatwindow.FloatWindow
import floatwindow.FloatWindowListener
import floatwindow.FloatWindowTask

class FloatComponents {

    /**
     * Window references let each init call skip rebuilding a window that is still showing, and let
     * recycle dismiss them.
     */
    private var homeWindow: FloatWindow? = null
    private var realRecognitionWindow: FloatWindow? = null
    private var speechWindow: FloatWindow? = null

    // ===== 首页悬浮窗状态 =====
    /** 首页悬浮窗是否停靠在左侧 */
    private var homeIsLeftSide = false

    // ===== 语音球悬浮窗状态 =====
    private var speechCollapsed = false
    private var speechIsLeftSide = false
    /**
     * The same Runnable instance must be used to post and to remove the delayed collapse, so the
     * drag listener, toggleSpeechView and recycle all go through this field.
     */
    private var speechCollapseRunnable: Runnable? = null
    /**
     * Kept so recycle can still cancel animations and pending callbacks on the speech container
     * after the window is dismissed.
     */
    private var speechFrame: FrameLayout? = null

    /** 显示首页悬浮窗，点击后回到 mainActivity */
    fun initHomeView(activity: Activity, mainActivity: Class<out Activity>) {
        if (homeWindow != null && homeWindow!!.isShowing) {
            return
        }
        // The screen width is read once here and captured by the drag listener below to decide
        // which edge is nearer.
        val screenWidth = DeviceUtil.getDeviceWidthHeight(activity)[0]
        // A new window starts docked on the right through Gravity.RIGHT, so the side flag is reset
        // to match.
        homeIsLeftSide = false
        val homeFloat = FloatWindow(activity)
        val binding = LayoutHomeBinding.inflate(activity.layoutInflater)
        val viewContainer = binding.root
        viewContainer.layoutParams =
            ViewGroup.LayoutParams(activity.dpToPx(70), activity.dpToPx(40))
        homeFloat.setContentView(viewContainer)
        homeFloat.setOnClickListener { _, _ ->
            activity.navigationActivity(mainActivity, flags = Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
        homeFloat.prepare()
        homeFloat.setGravity(Gravity.RIGHT) // 停靠位置
        
        // 拖动完成后贴边吸附，并按停靠侧旋转
        homeFloat.dragHelper.listener = object : FloatDragListener {
            override fun onStopDragging(window: FloatWindow?) {
                val container = binding.root
                val location = IntArray(2)
                container.getLocationOnScreen(location)
                val centerX = location[0] + container.width / 2
                // Example: with screenWidth 1080 and a 200 px wide view at x = 300, centerX is
                // 400, which is below 540, so the view docks left.
                val isLeft = centerX < screenWidth / 2

                // 贴边吸附，并旋转根布局
                if (isLeft) {
                    window?.snapToEdge(0)
                    // Rotating the root mirrors the layout so it faces inward from the left edge.
                    // Rotating each child by -180 cancels this, so the child content stays
                    // upright.
                    container.rotation = 180f
                    // 抵消子项旋转
                    for (i in 0 until container.childCount) {
                        container.getChildAt(i).rotation = -180f
                    }
                } else {
                    window?.snapToEdge(screenWidth)
                    container.rotation = 0f
                    for (i in 0 until container.childCount) {
                        container.getChildAt(i).rotation = 0f
                    }
                }
                homeIsLeftSide = isLeft
            }
        }
        homeWindow = homeFloat
        homeWindow?.show()
    }

    fun initRealRecognitionView(activity: Activity, realRecognitionActivity: Class<out Activity>?) {
        // The 60 dp size sets both sides of the image and the vertical offset of the window.
        val size = 60
        // 未提供 Activity 时不展示悬浮按钮
        if (realRecognitionActivity == null) return

        if (realRecognitionWindow != null && realRecognitionWindow!!.isShowing) return
        val realRecognitionFloat = FloatWindow(activity)
        val imageView = ImageView(activity)
        imageView.layoutParams =
            ViewGroup.LayoutParams(activity.dpToPx(size), activity.dpToPx(size))
        ImageHelper.loadImage(
            activity,
            R.drawable.float_wave,
            com.tortalix.libjsbridge.R.drawable.load_fail,
            imageView
        )
        realRecognitionFloat.windowListener = object : FloatWindowListener {
            override fun onWindowCancel(window: FloatWindow) {}
        }
        realRecognitionFloat.setContentView(imageView)
        realRecognitionFloat.setOnClickListener { _, _ ->
            activity.navigationActivity(realRecognitionActivity, flags = Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // 设置 y 偏移量
        realRecognitionFloat.layoutParams.y = activity.dpToPx(size)
        // Applies the y offset that was just written into layoutParams.
        realRecognitionFloat.updateLayoutParams()
        // Posted at the current uptime with the window as the token, so the task runs on the
        // handler's next pass and can be removed by that token.
        FloatWindow.handler.postAtTime(
            FloatWindowTask(realRecognitionFloat, 1),
            realRecognitionFloat,
            SystemClock.uptimeMillis()
        )

        realRecognitionFloat.setGravity(Gravity.RIGHT) // 停靠位置
        realRecognitionWindow = realRecognitionFloat
        realRecognitionWindow?.show()
    }

    /** 语音球悬浮窗 */
    fun initSpeechView(activity: Activity, onClick: () -> Unit) {
        // The 48 dp icon sits 8 dp from the left of a 69 x 60 dp background frame.
        val size = 48

        // 如果已经显示了，则不再创建
        if (speechWindow != null && speechWindow!!.isShowing) return

        val screenWidth = DeviceUtil.getDeviceWidthHeight(activity)[0]
        speechIsLeftSide = false
        val speechFloat = FloatWindow(activity)

        // 语音球本体
        val speechImageView = ImageView(activity)
        speechImageView.setBackgroundResource(R.drawable.main_speech)

        // 带背景的容器
        val bgFrameLayout = FrameLayout(activity)
        bgFrameLayout.layoutParams =
            FrameLayout.LayoutParams(activity.dpToPx(69), activity.dpToPx(60))
        val iconParams = FrameLayout.LayoutParams(activity.dpToPx(size), activity.dpToPx(size))
        iconParams.setMargins(activity.dpToPx(8), 0, 0, 0)
        iconParams.gravity = Gravity.CENTER_VERTICAL or Gravity.LEFT
        bgFrameLayout.addView(speechImageView, iconParams)
        bgFrameLayout.setBackgroundResource(R.drawable.one_ask_bg)

        speechFloat.setContentView(bgFrameLayout)
        speechFrame = bgFrameLayout
        // Bound to this frame, so a later collapse always animates the container of this window.
        speechCollapseRunnable = Runnable { collapseSpeechFrame(bgFrameLayout) }

        speechFloat.setOnClickListener { _, _ ->
            toggleSpeechView(bgFrameLayout, onClick)
        }
        speechFloat.prepare()
        speechFloat.setGravity(Gravity.RIGHT) // 停靠位置

        // 设置 y 偏移量
        speechFloat.layoutParams.y = activity.dpToPx(120)
        speechFloat.updateLayoutParams()
        FloatWindow.handler.postAtTime(
            FloatWindowTask(speechFloat, 1),
            speechFloat,
            SystemClock.uptimeMillis()
        )

        // 拖动开始时展开，拖动结束后贴边吸附并折叠
        speechFloat.dragHelper.listener = object : FloatDragListener {
            override fun onStartDragging(window: FloatWindow?) {
                // Cancels any pending collapse and running slide, so the ball cannot fold while it
                // is being dragged.
                speechCollapseRunnable?.let { bgFrameLayout.removeCallbacks(it) }
                bgFrameLayout.animate().cancel()
                if (speechCollapsed) {
                    speechCollapsed = false
                    bgFrameLayout.animate().translationX(0f).setDuration(200L).start()
                }
            }

            override fun onStopDragging(window: FloatWindow?) {
                val location = IntArray(2)
                bgFrameLayout.getLocationOnScreen(location)
                val centerX = location[0] + bgFrameLayout.width / 2
                val isLeft = centerX < screenWidth / 2

                if (isLeft) {
                    bgFrameLayout.rotation = 180f
                    speechImageView.rotation = -180f
                    window?.snapToEdge(0)
                } else {
                    bgFrameLayout.rotation = 0f
                    speechImageView.rotation = 0f
                    window?.snapToEdge(screenWidth)
                }
                speechIsLeftSide = isLeft
                // Set before the slide starts, so a tap after the drag expands the ball instead of
                // calling onClick.
                speechCollapsed = true
                // 靠边停泊后，折叠展示（仅露出 3/7）
                val slideDistance = (bgFrameLayout.width * 4 / 7f)
                // A negative shift hides the ball past the left edge and a positive shift hides it
                // past the right edge, following speechIsLeftSide.
                bgFrameLayout.animate()
                    .translationX(if (speechIsLeftSide) -slideDistance else slideDistance)
                    .setDuration(300L)
                    .start()
            }
        }
        speechWindow = speechFloat
        speechWindow?.show()

        // 窗口显示后立即折叠
        speechWindow?.run {
            val container = this.container.getChildAt(0)
            // Posting waits until the view is laid out, so hideSpeechView reads a real width
            // instead of 0.
            container?.post {
                hideSpeechView()
            }
        }
    }

    /** 折叠收缩（仅露出 3/7 区域） */
    private fun collapseSpeechFrame(frame: FrameLayout) {
        // Skips the slide when the ball is already folded, so a repeated runnable cannot push it
        // further.
        if (!speechCollapsed) {
            speechCollapsed = true
            val slideDistance = (frame.width * 4 / 7f)
            frame.animate()
                .translationX(if (speechIsLeftSide) -slideDistance else slideDistance)
                .setDuration(300L)
                .start()
        }
    }

    /**
     * 切换收起/全展开状态；若当前是折叠的，则恢复全展开并在 3 秒后收回；
     * 若当前是全展开的，则执行点击回调并在 1 秒后收回。
     */
    private fun toggleSpeechView(
        frame: FrameLayout,
        onClick: () -> Unit
    ) {
        // 重置延迟任务
        speechCollapseRunnable?.let { frame.removeCallbacks(it) }
        // Stops the current slide, so the new animation starts from wherever the frame is now.
        frame.animate().cancel()

        if (speechCollapsed) {
            // 恢复展开
            speechCollapsed = false
            frame.animate().translationX(0f).setDuration(300L).start()
            // The first tap only expands the ball. A second tap within 3 seconds reaches the else
            // branch, which calls onClick and shortens the countdown to 1 second.
            speechCollapseRunnable?.let { frame.postDelayed(it, 3000L) }
        } else {
            // 执行点击回调，并启动 1 秒收回倒计时
            onClick()
            speechCollapseRunnable?.let { frame.postDelayed(it, 1000L) }
        }
    }

    /** 无动画地立即折叠语音球悬浮窗 */
    private fun hideSpeechView() {
        // 强制收起折叠状态
        speechCollapsed = true
        // If the container has no child, the width falls back to 0 and the offset becomes 0.
        val slideDistance = (speechWindow?.container?.getChildAt(0)?.width ?: 0) * 4 / 7f
        val offset = if (speechIsLeftSide) -slideDistance else slideDistance
        // Setting translationX directly leaves the ball folded at once, with no animation.
        speechWindow?.container?.getChildAt(0)?.translationX = offset
    }

    fun dismissRealRecognitionWindow() {
        realRecognitionWindow?.dismiss()
        realRecognitionWindow = null
    }

    /** 清理全部悬浮窗、延迟任务与动画，并重置状态 */
    fun recycle() {
        // The speech container is cleaned up first, because speechFrame is set to null just below
        // and could not be reached afterwards.
        speechFrame?.animate()?.cancel()
        speechCollapseRunnable?.let { speechFrame?.removeCallbacks(it) }
        speechFrame?.removeCallbacks(null)
        speechCollapseRunnable = null
        speechFrame = null

        homeWindow?.dismiss()
        homeWindow = null
        // Reuses the single-window dismiss method, which also clears its reference.
        dismissRealRecognitionWindow()
        speechWindow?.dismiss()
        speechWindow = null

        // 重置状态
        speechCollapsed      = false
        // Side flags return to right-docked, matching the gravity that the next init call sets.
        speechIsLeftSide     = false
        homeIsLeftSide       = false
    }
}
