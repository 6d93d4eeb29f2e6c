/*
 * Event emitted by FlowEventBus: a string code with an optional payload.
 */
package com.tortalix.libbase.base.util

class EventBean(val code: String, val data: Any?)
