package com.tortalix.libjsbridge.activity.documentscan

import org.opencv.imgproc.Imgproc

import wg.c

private class ExtractCornersFromMaskComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Sorts by Imgproc.i value, larger first. A throwing call counts as 0.0, but the cast sits
        // outside runCatching.
        val va = (b as c)
            .let { runCatching { Imgproc.i(it) }.getOrDefault(0.0) }
        val vb = (a as c)
            .let { runCatching { Imgproc.i(it) }.getOrDefault(0.0) }
        return compareValues(va, vb)
    }
}
