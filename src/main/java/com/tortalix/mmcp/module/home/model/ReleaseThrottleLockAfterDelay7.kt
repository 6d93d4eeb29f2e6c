package com.tortalix.mmcp.module.home.model

import com.tortalix.libmmcpapi.api.viewmodel.ThrottleLock
import kotlinx.coroutines.delay

/**
 * 延迟一段时间后释放节流锁
 * @param delayMs 延迟时间（毫秒）
 * @param throttleLock 要释放的节流锁
 */
suspend fun releaseThrottleLockAfterDelay7(delayMs: Long, throttleLock: ThrottleLock) {
    // Zero or negative delayMs returns at once; cancellation here leaves the lock held.
    delay(delayMs)
    throttleLock.lock.set(false)
}
