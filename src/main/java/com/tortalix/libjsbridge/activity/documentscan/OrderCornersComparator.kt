package com.tortalix.libjsbridge.activity.documentscan

import wg.d_2

private class OrderCornersComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Sorts ascending by the sum a + b; elements must be d_2.
        val sa = (a as d_2).a + a.b
        val sb = (b as d_2).a + b.b
        return compareValues(sa, sb)
    }
}
