package com.tortalix.mmcp.module.home.model

import com.tortalix.libmmcpapi.api.viewmodel.ThrottleLock
import kotlinx.coroutines.delay

/**
 * 延迟一段时间后释放节流锁
 * @param delayMs 延迟时间（毫秒）
 * @param throttleLock 要释放的节流锁
 */
suspend fun releaseThrottleLockAfterDelay8(delayMs: Long, throttleLock: ThrottleLock) {
    delay(delayMs)
    // Only reached if the delay completes; a cancelled coroutine never releases the lock.
    throttleLock.lock.set(false)
}
