/*
 * The flag is cleared only after the delay completes; cancelling the coroutine during the delay
 * leaves the lock set.
 */
package com.tortalix.mmcp.module.home.model

import com.tortalix.libmmcpapi.api.viewmodel.ThrottleLock
import kotlinx.coroutines.delay

/**
 * 延迟后释放节流锁
 */
private suspend fun refreshWorkPlatDataThrottleRequest2Inner10(delayTime: Long, throttle: ThrottleLock) {
    delay(delayTime)
    throttle.lock.set(false)
}
