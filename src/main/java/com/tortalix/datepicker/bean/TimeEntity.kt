package com.tortalix.datepicker.bean

import java.util.Calendar

/** An hour, minute and second of the day. */
class TimeEntity(var hour: Int = 0, var minute: Int = 0, var second: Int = 0) {
    companion object {
        @JvmStatic
        fun now(): TimeEntity? = Calendar.getInstance().let { TimeEntity(it[Calendar.HOUR_OF_DAY], it[Calendar.MINUTE], it[Calendar.SECOND]) }
    }
}
