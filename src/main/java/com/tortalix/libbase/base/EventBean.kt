package com.tortalix.libbase.base

/**
 * EventBean
 * 事件，code 为事件类型，data 为任意类型的数据
 */
data class EventBean(
    val code: String,
    val data: Any?
)
