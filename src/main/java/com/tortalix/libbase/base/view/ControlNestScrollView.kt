/*
 * Subclasses NestedScrollView so that, as a nested-scroll parent, it acts only on negative
 * vertical values from a child: positive fling velocities and positive leftover scroll distances
 * are clamped to zero before the base class handles them, while horizontal and consumed values
 * pass through unchanged.
 */
package com.tortalix.libbase.base.view

import androidx.annotation.Keep

/**
 * 限制内层 View 向上的 fling 和未消费的滚动传递到本 NestedScrollView，避免外层跟随一起滚动。
 */
@Keep
class ControlNestScrollView : androidx.core.widget.NestedScrollView {

    constructor(context: android.content.Context) : super(context)

    constructor(context: android.content.Context, attrs: android.util.AttributeSet) : super(context, attrs)

    constructor(
        context: android.content.Context,
        attrs: android.util.AttributeSet,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    override fun onNestedFling(
        target: android.view.View,
        velocityX: Float,
        velocityY: Float,
        consumed: Boolean
    ): Boolean {

        //如果velocityY大于0，表明target view会继续向上滑动，不需要外层也滚，所以重置为0
        val cvVelocityY = Math.min(velocityY, 0F)
        // Example: a child fling with velocityY 1500 reaches the base class as 0, while -1500 is
        // forwarded as is.
        return super.onNestedFling(target, velocityX, cvVelocityY, consumed)
    }

    override fun onNestedScroll(
        target: android.view.View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int,
        consumed: IntArray
    ) {

        //如果dyUnconsumed大于0 表示外层View会继续向上滚动，无需外层NestedScrollView也滚动，所以dyUnconsumed内容为0
        val dyControled = Math.min(dyUnconsumed, 0)
        // Only the vertical leftover is clamped; for example, dyUnconsumed 40 becomes 0 and -40
        // stays -40.
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyControled, type, consumed)
    }
}
