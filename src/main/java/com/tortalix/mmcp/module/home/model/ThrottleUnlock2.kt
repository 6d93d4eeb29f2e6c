/*
 * Suspends for delayMs when invoked, then sets the given throttle lock to false.
 */
package com.tortalix.mmcp.module.home.model

import com.tortalix.libmmcpapi.api.viewmodel.ThrottleLock
import kotlinx.coroutines.delay

/**
 * Throttle unlock helper #2.
 */
class ThrottleUnlock2(
    private val delayMs: Long,
    private val throttleLock: ThrottleLock
) {
    suspend operator fun invoke() {
        // A delayMs of zero or below returns at once.
        delay(delayMs)
        throttleLock.lock.set(false)
    }
}
