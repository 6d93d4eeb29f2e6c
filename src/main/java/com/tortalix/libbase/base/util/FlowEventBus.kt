/*
 * Broadcasts coded events with optional data to all current observers through one shared flow;
 * posts emit from a new IO coroutine.
 */
package com.tortalix.libbase.base.util

import androidx.lifecycle.LifecycleCoroutineScope

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch

import kotlin.jvm.JvmStatic

object FlowEventBus {
    /**
     * Without replay or buffer, events posted before anyone collects are dropped.
     */
    private val flow: MutableSharedFlow<EventBean> = MutableSharedFlow()

    @JvmStatic
    fun post(code: String) {
        CoroutineScope(Dispatchers.IO).launch {
            flow.emit(EventBean(code, null))
        }
    }

    @JvmStatic
    fun post(code: String, data: Any?) {
        CoroutineScope(Dispatchers.IO).launch {
            flow.emit(EventBean(code, data))
        }
    }

    @JvmStatic
    fun observe(
        lifecycleScope: LifecycleCoroutineScope,
        callback: (code: String, data: Any?) -> Unit,
    ) {
        // Collection ends when the lifecycle scope is cancelled.
        lifecycleScope.launch {
            flow.collect {
                callback(it.code, it.data)
            }
        }
    }
}
