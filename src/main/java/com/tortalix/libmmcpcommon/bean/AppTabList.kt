/*
 * Wraps a list of TabApp entries, and takes its equality, hash code and string form from that
 * list, so two instances with equal lists compare equal.
 */
package com.tortalix.libmmcpcommon.bean

class AppTabList(
    val appTabs: List<TabApp>
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AppTabList) return false

        if (appTabs != other.appTabs) return false

        return true
    }

    override fun hashCode(): Int {
        return appTabs.hashCode()
    }

    override fun toString(): String {
        return "AppTabList(appTabs=$appTabs)"
    }
}
