/*
 * Declares one shared event state that pairs each EventBean with a weak reference to an IBase.
 */
package com.tortalix.libbase.base

import com.tortalix.libbase.base.po.IBase
import com.tortalix.libbase.base.state.UiState
import java.lang.ref.WeakReference

val baseStateEvent = UiState<Tuple2<EventBean, WeakReference<IBase<*>>>>()
