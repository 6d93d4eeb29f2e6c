package com.tortalix.libbase.base.state

/**
 * True only for XResult.SUCCESS; every other subtype, including FAIL, counts as unsuccessful.
 */
fun <T : Any?> XResult<T>.isSuccessful(): Boolean {
    return this is XResult.SUCCESS
}
