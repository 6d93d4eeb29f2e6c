/*
 * Holds non-null lists of action strings and menu strings.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class Permissions(
    val actions: List<String>,
    val menus: List<String>
)
