/*
 * Keeps an atomic busy flag; a request may run only when it is clear and shouldSkip returns false.
 */
package com.tortalix.libmmcpapi.api.viewmodel

import java.util.concurrent.atomic.AtomicBoolean

/**
 * 限流锁对象
 */
class ThrottleLock(
    val config: ThrottleConfig = ThrottleConfig()
) {
    val lock = AtomicBoolean(false)
    fun canExecute(): Boolean = !lock.get() && !config.shouldSkip()
    fun reset() = lock.set(false)
}
