/*
 * Log channels; each value string keys one in-memory list in XLog.
 */
package com.tortalix.libbase.base.log

enum class LogTag constructor(val value: String ) {
    APP("APP"),
    WEB("WEB"),
    OTHER("OTHER");
}
