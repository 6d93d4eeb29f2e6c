/*
 * Holds one calendar day as plain year, month and day fields. of copies them from a
 * java.util.Calendar and adds one to its zero-based month. toString gives the year, then a
 * two-digit month and a two-digit day.
 */
package com.haibin.calendarview

import java.io.Serializable

/** A day of the calendar; month is 1..12. Days are equal when year, month and day are. */
class Calendar : Serializable {
    var year = 0
    var month = 0
    var day = 0

    val isCurrentDay: Boolean
        get() = java.util.Calendar.getInstance().let {
            it[java.util.Calendar.YEAR] == year && it[java.util.Calendar.MONTH] + 1 == month && it[java.util.Calendar.DAY_OF_MONTH] == day
        }

    override fun equals(other: Any?) = other is Calendar && other.year == year && other.month == month && other.day == day

    /**
     * Packs the fields into one number: year 5, month 3, day 7 gives (500 + 3) * 100 + 7 = 50307.
     */
    override fun hashCode() = (year * 100 + month) * 100 + day

    override fun toString() = "$year${if (month < 10) "0$month" else "$month"}${if (day < 10) "0$day" else "$day"}"

    companion object {
        fun of(c: java.util.Calendar) = Calendar().apply {
            year = c[java.util.Calendar.YEAR]
            month = c[java.util.Calendar.MONTH] + 1
            day = c[java.util.Calendar.DAY_OF_MONTH]
        }
    }
}
