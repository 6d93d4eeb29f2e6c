/*
 * Waits delayTime milliseconds, then sets the lock flag to false; cancellation during the delay
 * leaves the flag set.
 */
package com.tortalix.mmcp.module.home.model

import com.tortalix.libmmcpapi.api.viewmodel.ThrottleLock
import kotlinx.coroutines.delay

private suspend fun refreshWorkPlatDataThrottleRequest2Inner1(delayTime: Long, throttle: ThrottleLock) {
    delay(delayTime)
    throttle.lock.set(false)
}
