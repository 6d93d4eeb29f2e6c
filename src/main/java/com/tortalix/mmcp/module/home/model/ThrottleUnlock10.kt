/*
 * Suspends for delayMs when invoked, then sets the given throttle lock to false.
 */
package com.tortalix.mmcp.module.home.model

import com.tortalix.libmmcpapi.api.viewmodel.ThrottleLock
import kotlinx.coroutines.delay

/**
 * Throttle unlock helper #10.
 */
class ThrottleUnlock10(
    private val delayMs: Long,
    private val throttleLock: ThrottleLock
) {
    suspend operator fun invoke() {
        // Cancellation here throws, so the lock is not cleared.
        delay(delayMs)
        throttleLock.lock.set(false)
    }
}
