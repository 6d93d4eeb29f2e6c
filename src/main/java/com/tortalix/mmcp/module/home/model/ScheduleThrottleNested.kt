package com.tortalix.mmcp.module.home.model

import com.tortalix.libmmcpapi.api.viewmodel.ThrottleLock
import kotlinx.coroutines.delay

// Releases the throttle lock once the delay has passed.
suspend fun scheduleThrottleNested(delayMs: Long, throttleLock: ThrottleLock) {
    delay(delayMs)
    // If the coroutine is cancelled during the delay, this is skipped and the lock stays set.
    throttleLock.lock.set(false)
}
