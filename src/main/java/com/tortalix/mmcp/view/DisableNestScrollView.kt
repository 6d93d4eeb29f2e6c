/*
 * NestedScrollView whose touch interception starts disabled. While disabled it never intercepts,
 * so touches pass on to child views; setIsDisAble(false) restores normal interception.
 */
package com.tortalix.mmcp.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

class DisableNestScrollView : NestedScrollView {
    private var isDisable = true
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isDisable) {
            false
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    public fun setIsDisAble(disable:Boolean) {
        isDisable = disable
    }
}
