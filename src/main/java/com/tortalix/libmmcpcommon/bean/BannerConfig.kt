/*
 * Holds a banner's image URL, along with its link text and link URL.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class BannerConfig(
    val imageUrl: String,
    val linkText: String,
    val linkUrl: String
)
