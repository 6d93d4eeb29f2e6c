package com.tortalix.libmmcpcommon.utils

/** Two digits, zero-padded (the memo editor's date and time fields). */
fun Int.format(): String = "%02d".format(this)
