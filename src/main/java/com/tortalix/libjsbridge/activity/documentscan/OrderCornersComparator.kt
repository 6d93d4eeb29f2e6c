package com.tortalix.libjsbridge.activity.documentscan

import org.opencv.core.Point

private class OrderCornersComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Sorts ascending by the sum x + y; elements must be Point.
        val sa = (a as Point).x + a.y
        val sb = (b as Point).x + b.y
        return compareValues(sa, sb)
    }
}
