/*
 * Wraps one page of Hosp entries together with its counters, and compares and hashes over all six
 * properties.
 */
package com.tortalix.libmmcpcommon.bean

class HospList {
    var count = 0
    var index = 0

    /**
     * Must be assigned before equals, hashCode or toString, since all three read it.
     */
    lateinit var list: List<Hosp>
    var size = 0
    var total = 0
    var totalSize = 0

    /**
     * 重写 equals 方法，判断两个实例是否相等
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HospList) return false
        val hospList = other
        if (count != hospList.count) return false
        if (index != hospList.index) return false
        // List equality checks elements one by one in order, so it relies on Hosp.equals and
        // throws if any entry has an unassigned lateinit field.
        if (list != hospList.list) return false
        if (size != hospList.size) return false
        if (total != hospList.total) return false
        return if (totalSize != hospList.totalSize) false else true
    }

    /**
     * 重写 hashCode 方法
     */
    override fun hashCode(): Int {
        var result: Int = count
        result = result * 31 + index
        // list.hashCode folds in each Hosp.hashCode in order, so reordering the same entries
        // changes the result.
        result = result * 31 + list.hashCode()
        result = result * 31 + size
        result = result * 31 + total
        result = result * 31 + totalSize
        return result
    }

    /**
     * 可选：重写 toString 方法，方便打印对象
     */
    override fun toString(): String {
        return "HospList(count=$count, index=$index, list=$list, size=$size, total=$total, totalSize=$totalSize)"
    }
}
