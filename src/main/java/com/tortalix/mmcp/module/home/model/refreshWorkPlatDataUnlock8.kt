/*
 * Waits checkIntervalTime milliseconds with a coroutine delay, then sets the given ThrottleLock's
 * lock flag back to false.
 */
package com.tortalix.mmcp.module.home.model

import com.tortalix.libmmcpapi.api.viewmodel.ThrottleLock
import kotlinx.coroutines.delay

suspend fun refreshWorkPlatDataUnlock8(checkIntervalTime:Long,locks: ThrottleLock) {
    //延迟后解锁
    delay(checkIntervalTime)
    locks.lock.set(false)
}
