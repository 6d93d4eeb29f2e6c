/*
 * Names SimpleDateFormat patterns that Util's dateToString and dateToLong read through value.
 */
package com.tortalix.libbase.base.util

/**
 * 日期格式
 */
enum class DateRegex(val value: String) {
    dateRegex1("yyyyMMddHHmmss"),
    dateRegex2("yyyy-MM-dd HH:mm:ss"),
    dateRegex3("yyyy-MM-dd HH:mm:ss.SSS"),
    dateRegex4("HH:mm:ss"),
    dateRegex5("yyyy-MM-dd"),
    dateRegex6("yyyy-MM"),
}
