/*
 * Finishes a fake drag on the helper's ViewPager2 and clears isDragging whether the scroll
 * animation ends or is cancelled; only onAnimationEnd runs endCallback.
 */
package com.tortalix.mmcp.util

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class ScrollToPageListener(private val helper: VerticalViewPagerHelper,private val endCallback: (() -> Unit)?) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // Swallowing any exception here keeps the flag reset running.
        try { helper.viewPager.endFakeDrag() } catch (e: Exception) { }
        helper.isDragging = false
        endCallback?.invoke()
    }

    override fun onAnimationCancel(animation: Animator) {
        try { helper.viewPager.endFakeDrag() } catch (e: Exception) { }
        helper.isDragging = false
    }
}
