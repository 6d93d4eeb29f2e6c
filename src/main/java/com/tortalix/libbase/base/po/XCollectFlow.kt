/*
 * Collects every value of a flow into an action with collectLatest, either always or only while a
 * lifecycle is active.
 */
package com.tortalix.libbase.base.po

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import com.tortalix.libbase.base.Tuple2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

//repeat 为 true 时只在 tuple.second 的生命周期活跃期间收集
internal suspend fun xCollectFlow(repeat: Boolean, uiState: Flow<*>, tuple: Tuple2<*, *>, action: suspend (value: Any?) -> Unit) {
    if (repeat) {
        // The cast throws ClassCastException if tuple.second is not a Lifecycle; collectLatest
        // cancels a still-running action when a newer value arrives.
        uiState.flowWithLifecycle(tuple.second as Lifecycle).collectLatest(action)
    } else {
        uiState.collectLatest(action)
    }
}
