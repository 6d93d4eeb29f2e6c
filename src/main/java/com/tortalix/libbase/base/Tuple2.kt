package com.tortalix.libbase.base

import androidx.annotation.Keep

/**
 * Tuple2
 * 两个元素的元组
 */
@Keep
data class Tuple2<T, E>(val first: T, var second: E)
