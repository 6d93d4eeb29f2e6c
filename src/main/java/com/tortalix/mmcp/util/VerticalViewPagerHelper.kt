/*
 * Shared state for ScrollToPageListener; viewPager must be assigned before use.
 */
package com.tortalix.mmcp.util

import androidx.viewpager2.widget.ViewPager2

class VerticalViewPagerHelper{
    lateinit  var viewPager: ViewPager2
    var isDragging = false
}
