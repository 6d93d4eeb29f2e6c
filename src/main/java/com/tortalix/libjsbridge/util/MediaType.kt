/*
 * Lists kinds of media, each carrying its string in value.
 */
package com.tortalix.libjsbridge.util

/**
 * 文件类型
 *
 */
enum class MediaType(val value: String) {
    AUDIO("audio"),
    VIDEO("video"),
    IMAGE("image"),
    REQUEST("request"),
    DATA("data"),
    UNKNOW("")
}
