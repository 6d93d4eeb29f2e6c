package com.tortalix.libjsbridge.activity.documentscan

import org.opencv.imgproc.Imgproc

import wg.c

private class FindBestQuadComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Larger Imgproc.i values sort first. A call that throws counts as 0.0, so that element
        // sorts last.
        val contourB = b as c
        val areaB = try {
            Imgproc.i(contourB)
        } catch (e: Exception) {
            0.0
        }
        val contourA = a as c
        val areaA = try {
            Imgproc.i(contourA)
        } catch (e: Exception) {
            0.0
        }
        return compareValues(areaB, areaA)
    }
}
