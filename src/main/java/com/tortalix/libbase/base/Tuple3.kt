package com.tortalix.libbase.base

import androidx.annotation.Keep

/**
 * Tuple3
 * 三个元素的元组
 */
@Keep
data class Tuple3<T, E, R>(val first: T, val second: E, val third: R)
