/*
 * Waits the configured delay inside a suspending invoke call, then clears the shared throttle lock
 * by setting it false.
 */
package com.tortalix.mmcp.module.home.model

import com.tortalix.libmmcpapi.api.viewmodel.ThrottleLock
import kotlinx.coroutines.delay

/**
 * Throttle unlock helper #1.
 *
 * 延时后重置防抖锁
 */
class ThrottleUnlock1(
    private val delayMs: Long,
    private val throttleLock: ThrottleLock
) {
    suspend operator fun invoke() {
        // Zero or negative delayMs does not suspend.
        delay(delayMs)
        throttleLock.lock.set(false)
    }
}
