package com.tortalix.mmcp.module.home.model

import com.tortalix.libmmcpapi.api.viewmodel.ThrottleLock
import kotlinx.coroutines.delay

/**
 * 延迟一段时间后释放节流锁
 * @param delayMs 延迟时间（毫秒）
 * @param throttleLock 要释放的节流锁
 */
suspend fun releaseThrottleLockAfterDelay9(delayMs: Long, throttleLock: ThrottleLock) {
    // Callers stay throttled until this delay ends without being cancelled.
    delay(delayMs)
    throttleLock.lock.set(false)
}
