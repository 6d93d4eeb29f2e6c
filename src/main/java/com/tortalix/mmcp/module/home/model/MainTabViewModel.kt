/*
 * Rebuilds the visible tabs and the overflow list moreTabs from the loaded tab list, splitting
 * them by how many tabs there are. When isStoreCertificationTime returns true for its arguments,
 * it then removes custom tabs and empties the overflow list.
 */
package com.tortalix.mmcp.module.home.model

import com.tortalix.libmmcpcommon.bean.MainTab
import com.tortalix.libmmcpcommon.bean.TabApp
import com.tortalix.libmmcpcommon.repository.AppRepository

/**
 * 标签视图model
 */
class MainTabViewModel(repository: AppRepository) : MainViewModel(repository) {

    /**
     * Overflow tabs that are not shown directly; refilled only by updateNewTabs.
     */
    val moreTabs = arrayListOf<MainTab>()

    /**
     * Synchronized because both shared lists are cleared and then refilled, and concurrent calls
     * would otherwise interleave their entries.
     */
    @Synchronized
    fun updateNewTabs() {
        tabs.clear()
        moreTabs.clear()
        val successValue: List<TabApp>? = tabListState.successValue
        if (successValue != null) {
            when {
                // Sizes 0 to 3 and exactly 5 fall to the else branch and show everything. For
                // example, 4 tabs give 2 shown and 2 in more, and 7 tabs give 4 shown and 3 in
                // more.
                successValue.size == 4 -> {
                    //4个时，前2个显示，其余放入更多
                    tabs.addAll(successValue.take(2).map { it.getTabForNo() })
                    moreTabs.addAll(successValue.drop(2).map { it.getTabForNo() })
                }

                successValue.size > 5 -> {
                    //6个及以上时，前4个显示，其余放入更多
                    tabs.addAll(successValue.take(4).map { it.getTabForNo() })
                    moreTabs.addAll(successValue.drop(4).map { it.getTabForNo() })
                }

                else -> {
                    //其余情况全部显示
                    tabs.addAll(successValue.map { it.getTabForNo() })
                }
            }
        }
        if (isStoreCertificationTime("store", "2026-11-04 00:00:00")) {
            // filter builds a new list before tabs is cleared, so the kept tabs survive the clear.
            // moreTabs is emptied even if it held non-custom tabs.
            tabs.filter { it !is MainTab.CustomTab }.let {
                tabs.clear()
                moreTabs.clear()
                tabs.addAll(it)
            }
        }
    }

}
