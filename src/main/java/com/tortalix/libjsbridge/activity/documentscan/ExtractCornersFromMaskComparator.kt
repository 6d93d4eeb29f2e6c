package com.tortalix.libjsbridge.activity.documentscan

import org.opencv.imgproc.Imgproc

import org.opencv.core.MatOfPoint

private class ExtractCornersFromMaskComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Sorts by contourArea, larger first. A throwing call counts as 0.0, but the cast sits
        // outside runCatching.
        val va = (b as MatOfPoint)
            .let { runCatching { Imgproc.contourArea(it) }.getOrDefault(0.0) }
        val vb = (a as MatOfPoint)
            .let { runCatching { Imgproc.contourArea(it) }.getOrDefault(0.0) }
        return compareValues(va, vb)
    }
}
