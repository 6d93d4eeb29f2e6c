/*
 * Clears the throttle lock after delayMs; cancellation while waiting leaves it set.
 */
package com.tortalix.libmmcpapi.api.viewmodel

import kotlinx.coroutines.delay

suspend fun unlockThrottle(delayMs: Long, throttleLock: ThrottleLock) {
    delay(delayMs)
    throttleLock.lock.set(false)
}
