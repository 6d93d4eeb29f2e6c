/*
 * Rotates a list of items through a ViewFlipper using only two inflated item views: showNext binds
 * the next item into the hidden view and then flips to it, so the list can be any length. setData
 * rebinds from the first item and, with autoStart, calls start. start launches a coroutine in the
 * owner's lifecycleScope that flips once per scrollInterval, but only while the owner is RESUMED.
 * stop cancels that coroutine; release also nulls both views, so it must be the last call.
 */
package com.tortalix.libbase.base.view

import android.view.LayoutInflater
import android.view.View
import android.widget.ViewFlipper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds

/**
 * 公告播报，ViewFlipper 工具
 */
class MessageFlipperHelper<T>(
    private val viewFlipper: ViewFlipper,
    private val layoutResId: Int,
    private val lifecycleOwner: LifecycleOwner, // 用于管理生命周期
    private val onBind: (View, T) -> Unit,      // 数据绑定回调
    private val onClick: ((T) -> Unit)? = null, // 可选：点击事件
    private val config: FlipperConfig = FlipperConfig() // 配置
) {

    // 配置参数
    data class FlipperConfig(
        val scrollInterval: Long = 2100L,          // 滚动间隔
        val enableHardwareAcceleration: Boolean = false, // 硬件加速
        val autoStart: Boolean = true               // 是否自动启动
    )

    private var view1: View? = null
    private var view2: View? = null
    /**
     * Position in dataList of the item shown most recently.
     */
    private var currentIndex = 0
    /**
     * Which of view1 (0) or view2 (1) is currently displayed; it matches the children's order in
     * the flipper.
     */
    private var currentViewIndex = 0
    private var dataList: List<T> = emptyList()
    private var scrollJob: Job? = null

    init {
        setupViewFlipper()
    }

    private fun setupViewFlipper() {
        // 未开启硬件加速时使用软件绘制
        if (!config.enableHardwareAcceleration) {
            viewFlipper.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        // 创建 ItemView
        view1 = LayoutInflater.from(viewFlipper.context)
            .inflate(layoutResId, viewFlipper, false)
        // Inflated without attaching and then added explicitly, so view1 and view2 become children
        // 0 and 1.
        view2 = LayoutInflater.from(viewFlipper.context)
            .inflate(layoutResId, viewFlipper, false)

        viewFlipper.addView(view1)
        viewFlipper.addView(view2)
    }

    /**
     * 设置数据并启动滚动
     */
    fun setData(list: List<T>) {
        this.dataList = list
        this.currentIndex = 0

        // 绑定初始数据
        if (list.isNotEmpty()) {
            bindView(view1!!, dataList[0])
            // With a single item, both views show the same item; such a list never flips because
            // start returns early.
            bindView(view2!!, if (dataList.size > 1) dataList[1] else dataList[0])
            viewFlipper.displayedChild = 0
            currentViewIndex = 0
        }

        // If a job is already running, start returns at once and the running loop picks up the new
        // list on its next tick.
        if (config.autoStart) {
            start()
        }
    }

    /**
     * 绑定数据到 View
     */
    private fun bindView(view: View, data: T) {
        onBind(view, data)

        // 设置点击事件
        onClick?.let { clickHandler ->
            view.setOnClickListener {
                // The listener captures this item, so each rebind replaces the previous listener.
                clickHandler(data)
            }
        }
    }

    /**
     * 开始自动滚动
     */
    fun start() {
        if (scrollJob?.isActive == true) return
        if (dataList.size <= 1) return

        scrollJob = lifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels the loop when the owner drops below RESUMED and restarts
            // it on resume, so the delay starts again from the full interval.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                while (isActive) {
                    delay(config.scrollInterval.milliseconds)
                    showNext()
                }
            }
        }
    }

    /**
     * 停止滚动
     */
    fun stop() {
        scrollJob?.cancel()
        scrollJob = null
    }

    /**
     * 切换到下一项
     */
    private fun showNext() {
        // Guards against the list being replaced by a list of zero or one item while the loop is
        // running.
        if (dataList.isEmpty() || dataList.size == 1) return

        // Example with 3 items: the index goes 0 → 1 → 2 → 0.
        currentIndex = (currentIndex + 1) % dataList.size

        // 切换 View 索引
        val nextViewIndex = if (currentViewIndex == 0) 1 else 0
        val nextView = if (nextViewIndex == 0) view1!! else view2!!

        // 绑定下一条数据
        bindView(nextView, dataList[currentIndex])

        // 切换显示
        viewFlipper.showNext()
        currentViewIndex = nextViewIndex
    }

    /**
     * 获取当前数据
     */
    fun getCurrentData(): T? = dataList.getOrNull(currentIndex)

    /**
     * 释放资源
     */
    fun release() {
        stop()
        viewFlipper.removeAllViews()
        view1 = null
        view2 = null
    }
}
