package com.tortalix.libmmcpcommon

import org.robolectric.shadows.ShadowLooper

/** Waits (up to 30 s) for work on the IO dispatcher to post a value. */
fun <T> awaitValue(read: () -> T?): T {
    val end = System.currentTimeMillis() + 30_000
    while (System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper()
        read()?.let { return it }
        Thread.sleep(20)
    }
    throw AssertionError("no value within 30 s")
}
