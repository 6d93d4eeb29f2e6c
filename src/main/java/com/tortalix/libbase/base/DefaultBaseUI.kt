/*
 * Provides the loading and toast overlay for a page hosted by a BaseActivity or BaseFragment. init
 * records the host and sets up lazy builders that attach a full-screen overlay and a 1x1 centred
 * anchor view to the host's root FrameLayout, so nothing is added until first use. Show, dismiss
 * and isShow calls from a nested BaseFragment are forwarded to the outermost BaseFragment in its
 * parent chain, so one overlay serves the whole fragment stack. Manual shows are
 * reference-counted, and the overlay hides only once the count drops to zero or below, while
 * auto-dismiss shows are closed by a delayed coroutine on the host's lifecycleScope. For
 * activities, a back-press callback swallows back while an overlay is visible and closes it when
 * it was shown as cancelable.
 */
package com.tortalix.libbase.base

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.tortalix.libbase.R
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.po.IBase
import com.tortalix.libbase.base.po.IBaseUI
import com.tortalix.libbase.base.util.getDrawableWH
import com.tortalix.libbase.base.view.ToastManager.ToastType
import com.tortalix.libbase.databinding.LayoutToastBinding
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * DefaultBaseUI
 * 页面的进度框、吐丝框接口实现
 * 如果是Activity 则显示在页面上
 * 如果是Fragment 则交给最外层的 BaseFragment 显示
 */
class DefaultBaseUI : IBaseUI {
    /**
     * Host page set by init; while it is null, disMissLoadingView returns at once and
     * getFirstBaseFragment yields null.
     */
    private var mBase: IBase<*>? = null
    /**
     * Number of outstanding manual (non-auto-dismiss) shows; showLoadingView increments it,
     * disMissLoadingView decrements it, and it is reset to 0 whenever a dismiss brings it to 0 or
     * below.
     */
    private val loadingCount = AtomicInteger(0)
    /**
     * Assigned only by init when the host yields a root FrameLayout; reading value inflates and
     * attaches the overlay on first access.
     */
    private lateinit var loadViewBinding: Lazy<LayoutToastBinding>

    /**
     * 在 rootView 上添加一个全屏的进度框布局，默认隐藏，并拦截点击。
     */
    private fun createLoadingBinding(
        anchorView: FrameLayout,
        rootView: FrameLayout
    ): LayoutToastBinding {
        // Inflated without a parent, then added with explicit MATCH_PARENT params so it covers the
        // whole root; anchorView only supplies the context.
        return LayoutToastBinding.inflate(LayoutInflater.from(anchorView.context)).apply {
            val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            )
            layoutParams.gravity = Gravity.CENTER
            rootView.addView(root, layoutParams)
            //默认隐藏
            root.visibility = View.GONE
            //强制拦截，防止穿透点击
            root.setOnClickListener { }
        }
    }


    /**
     * If the delayed auto-dismiss coroutine fails, the overlay is hidden directly so it does not
     * stay on screen; the count is left unchanged here.
     */
    private val handler = CoroutineExceptionHandler { _, _ ->
        if (::loadViewBinding.isInitialized) {
            loadViewBinding.value.root.visibility = View.GONE
        }
    }


    /**
     * Built lazily in init; reading guideView before init assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var snackGuideView: Lazy<View>
    override val guideView: View
        get() = snackGuideView.value

    /**
     * 在 rootView 中心添加一个 1x1 的辅助 View，作为提示的定位锚点。
     */
    private fun createSnackGuideView(anchorView: FrameLayout, rootView: FrameLayout): View {
        val context = anchorView.context
        val guideView = View(context)
        val layoutParams = FrameLayout.LayoutParams(
            1, 1
        )
        layoutParams.gravity = Gravity.CENTER
        guideView.layoutParams = layoutParams
        rootView.addView(guideView)
        return guideView
    }

    /**
     * Must run before any show or dismiss call; only BaseActivity and BaseFragment hosts get an
     * overlay, and for any other IBase showLoadingView returns early.
     */
    override fun init(base: IBase<*>) {
        mBase = base
        base.collectAppEvent()
        if (base is BaseActivity<*> || base is BaseFragment<*>) {
            var rootView: FrameLayout? = null
            if (base is BaseFragment<*>) {
                // A fragment's overlay goes into the container that holds its view, so it covers
                // the fragment's area rather than the whole window.
                rootView = base.vBinding.root.parent as FrameLayout?
            } else if (base is BaseActivity<*>) {
                // Only activities register the back handler; fragments rely on their activity's
                // callback, which scans supportFragmentManager.
                base.onBackPressedDispatcher.addCallback(onBackPressedCallback)
                rootView = base.window.decorView as FrameLayout
            }
            if (null != rootView) {
                val finalRootView = rootView
                // The views are created and added to the root only when these lazies are first
                // read.
                loadViewBinding = lazy {
                    createLoadingBinding(finalRootView, finalRootView)
                }
                snackGuideView = lazy {
                    createSnackGuideView(finalRootView, finalRootView)
                }
            }
        }
    }

    /**
     * 拿到第一个 BaseFragment
     * 当前为 Fragment 时，沿父 Fragment 向上找到最外层的 BaseFragment
     */
    private fun getFirstBaseFragment(): BaseFragment<*>? {
        // Example: for C inside B inside A, all BaseFragment, with A's parent null, starting from
        // C the loop moves to B, then A, and returns A. A parent that is not a BaseFragment also
        // stops the walk. Returns null when the host is an activity.
        return (mBase as? BaseFragment<*>)?.let {
            var next = it
            // 向上找父 Fragment
            // 直到找不到父 Fragment（变成 null）或者父 Fragment 类型不对
            var parent = next.parentFragment
            while (parent is BaseFragment<*>) {
                next = parent
                parent = next.parentFragment
            }
            next
        }
    }


    /**
     * 拦截 Activity 的返回键。
     * 如果 Activity 或其中可见的 Fragment 有进度框在显示，则不返回上一页，
     * 允许取消的进度框会被关闭。
     * 没有进度框显示时，暂时禁用本回调，交给系统执行返回。
     */
    private val onBackPressedCallback: OnBackPressedCallback =
        object : OnBackPressedCallback(true) {
            // Registered as enabled, so it receives every back press of the host activity.
            override fun handleOnBackPressed() {
                // 如果当前的UI Activity
                if (mBase is BaseActivity<*>) {
                    val oneBaseActivity = mBase as BaseActivity<*>
                    // A visible activity overlay always consumes back; it is only dismissed if
                    // shown as cancelable, and because dismissal decrements the count it may stay
                    // visible while other manual shows remain.
                    if (oneBaseActivity.isShow()) {
                        if (oneBaseActivity.isCancel()) {
                            oneBaseActivity.disMissLoadingView()
                        }
                    } else {
                        var currentTargetShow = false
                        // 检测是否存在Fragment 在显示
                        val tempList = oneBaseActivity.supportFragmentManager.fragments
                        for (item in tempList) {
                            if (item is BaseFragment<*> && item.isResumed && item.isShow()) {
                                if (item.isCancel()) {
                                    item.disMissLoadingView()
                                }
                                currentTargetShow = true
                            }
                        }
                        // With no overlay showing, the callback disables itself so the dispatcher
                        // hands this press to the next enabled callback or the default behaviour,
                        // then re-enables itself for later presses.
                        if (!currentTargetShow && isEnabled) {
                            // 禁用自身后调用系统的返回逻辑
                            isEnabled = false
                            oneBaseActivity.onBackPressedDispatcher.onBackPressed()
                            isEnabled = true
                        } else {
                            isEnabled = true
                        }
                    }
                }
            }
        }


    /**
     * 自动控制 loading 展示与关闭，供外部统一调用（true 显示、false 关闭）。
     */
    override fun autoLoading(title: String, isLoading: Boolean, isCancel: Boolean) {
        when (isLoading) {
            true -> {
                showLoadingView(
                    title = title,
                    isAutoDismiss = false,
                    isCancel = isCancel
                )
            }

            false -> disMissLoadingView()
        }

    }

    override fun isShow(): Boolean {
        val topBaseFragment = getFirstBaseFragment()

        //以Fragment 为主
        if (mBase != topBaseFragment && topBaseFragment != null) {
            return topBaseFragment.isShow()
        }
        // Here the host is the overlay owner itself (an activity or an outermost fragment), so its
        // own overlay's visibility is the answer.
        return loadViewBinding.value.root.visibility == View.VISIBLE
    }

    override fun disMissLoadingView() {
        //优先防空，避免输出空
        val curBase = mBase ?: return
        val topBaseFragment = getFirstBaseFragment()

        //以Fragment 为主
        if (curBase != topBaseFragment && topBaseFragment != null) {
            topBaseFragment.disMissLoadingView()
            return
        }
        // Example: two manual shows leave the count at 2. The first dismiss gives 1 and the
        // overlay stays; the second gives 0, hides it and resets to 0. A dismiss with nothing
        // pending gives -1, which also hides and resets.
        val disMissCount = loadingCount.addAndGet(-1)
        XLog.d(
            "页面进度框:dismiss${curBase.javaClass.name}:${disMissCount}",
            LogTag.OTHER
        )
        //计数归零后才真正关闭，并重置计数
        if (::loadViewBinding.isInitialized && disMissCount <= 0) {
            loadViewBinding.value.root.visibility = View.GONE
            loadingCount.set(0)
        }
    }

    /**
     * Reads the flag stored in root.tag by the last showLoadingView on this instance; any tag
     * other than true counts as not cancelable. Unlike show and dismiss, this is not forwarded to
     * the outermost fragment.
     */
    override fun isCancel(): Boolean {
        val tempRoot = loadViewBinding.value.root
        var result = false
        if (tempRoot.tag == true) {
            result = true
        }
        return result
    }

    /**
     * 默认的 loading 展示方案，使用 Toast 布局承载进度/图标。
     * @param title         Loading 文案
     * @param isAutoDismiss true表示延迟后自动关闭，false表示需手动关闭
     * @param type          图标样式，为 null 时显示进度圈
     * @param time          自动关闭的延迟（isAutoDismiss=true 时有效）
     * @param dismiss       自动关闭后的回调
     * @param isCancel      是否允许按返回键取消
     */
    override fun showLoadingView(
        title: String,
        isAutoDismiss: Boolean,
        type: ToastType?,
        time: Long,
        dismiss: (() -> Unit)?,
        isCancel: Boolean
    ) {
        //未初始化则不显示
        if (!::loadViewBinding.isInitialized) return
        // Checked before forwarding, so a host without its own root FrameLayout shows nothing even
        // when nested inside a BaseFragment.
        val topBaseFragment = getFirstBaseFragment()


        //以Fragment 为主，交给最外层的 BaseFragment 显示
        if (mBase != topBaseFragment && topBaseFragment != null) {
            topBaseFragment.showLoadingView(title, isAutoDismiss, type, time, dismiss, isCancel)
            return
        }
        loadViewBinding.value.apply {
            // Clears any start drawable left by an earlier WARN show before the new type is
            // applied.
            loadMessage.setCompoundDrawables(null, null, null, null)
            when (type) {
                /**
                 * 当 type 为 null 时，进入 else 分支，显示 process（加载进度圈/转圈动画）并隐藏 icon（正方形图标）。
                 */
                ToastType.FAIL -> {
                    process.visibility = View.GONE
                    icon.visibility = View.VISIBLE
                    icon.setImageResource(R.drawable.toast_error)
                }

                ToastType.SUCCESS -> {
                    process.visibility = View.GONE
                    icon.visibility = View.VISIBLE
                    icon.setImageResource(R.drawable.toast_success)
                }

                ToastType.WARN -> {
                    process.visibility = View.GONE
                    icon.visibility = View.GONE
                    loadMessage.setCompoundDrawables(
                        loadMessage.context.getDrawableWH(
                            R.drawable.toast_tip, 20, 20
                        ), null, null, null
                    )
                }

                else -> {
                    process.visibility = View.VISIBLE
                    icon.visibility = View.GONE
                }
            }
            loadMessage.text = title
            //记录是否允许按返回键取消
            root.tag = isCancel
            root.visibility = View.VISIBLE

            //弹窗最后超过指定时间消失
            if (isAutoDismiss) {
                // A host that is not a LifecycleOwner cannot schedule the delay, so the overlay is
                // dismissed at once.
                if (mBase is LifecycleOwner) {
                    dismissLoading(time, dismiss)
                } else {
                    //直接关闭
                    disMissLoadingView()
                }
            } else {
                // Only manual shows are counted; auto-dismiss shows rely on their own delayed
                // dismiss.
                val showCount = loadingCount.addAndGet(1)
                XLog.d(
                    "页面进度框 show:${mBase!!.javaClass.name}:${showCount}", LogTag.OTHER
                )
            }

        }
    }

    /**
     * 延迟指定时长后自动关闭 loading，并在关闭后执行 dismiss 回调。
     */
    private fun dismissLoading(
        time: Long, dismiss: (() -> Unit)? = null
    ) {
        //mBase 为 LifecycleOwner 时调用
        (mBase as LifecycleOwner).lifecycleScope.launch(handler) {
            // Runs on lifecycleScope, so if the host is destroyed before the delay ends, the
            // coroutine is cancelled and neither the dismiss nor the callback runs.
            delay(time)
            disMissLoadingView()
            dismiss?.invoke()
        }
    }


}
