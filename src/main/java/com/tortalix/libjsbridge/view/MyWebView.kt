/*
 * Extends the bridge web view to tell an optional listener whether pull-to-refresh may start. An
 * over-scroll clamped vertically reports true, and each new touch-down reports false before normal
 * touch handling runs.
 */
package com.tortalix.libjsbridge.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.annotation.Keep
import com.tortalix.libjsbridge.jsbridge.BridgeWebView

@Keep
class MyWebView: BridgeWebView {

    /**
     * A null context fails at the !! before the superclass constructor runs.
     */
    constructor(context: Context?) : super(context!!)

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context!!,
        attrs,
        defStyleAttr
    )

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
        refreshStateListener?.refreshState(clampedY)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            refreshStateListener?.refreshState(false)
        }
        return super.onTouchEvent(event)
    }


    /**
     * With no listener set, both callbacks are skipped.
     */
    private var refreshStateListener: RefreshStateListener? = null

    fun setRefreshStateListener(refreshStateListener: RefreshStateListener?) {
        this.refreshStateListener = refreshStateListener
    }

    interface RefreshStateListener{
        fun refreshState(canRefresh: Boolean)
    }
}
