/*
 * TabLayout that refuses to select the tab at blockedTabPosition and calls onTabBlockedListener
 * instead. Any other tab, or null, is passed to super.selectTab with updateIndicator true.
 */
package com.tortalix.mmcp.view

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.tabs.TabLayout

class InterceptableTabLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TabLayout(context, attrs, defStyleAttr) {

    // 需要拦截的 Tab 索引（可动态设置）
    var blockedTabPosition: Int = -1

    // 拦截回调
    var onTabBlockedListener: ((Tab) -> Unit)? = null


    /**
     * 拦截选中的相关tab
     */
    override fun selectTab(tab: Tab?) {
        if (tab?.position == blockedTabPosition) {
            onTabBlockedListener?.invoke(tab)
            return // 拦截选中行为
        }
        super.selectTab(tab,true)
    }

}
