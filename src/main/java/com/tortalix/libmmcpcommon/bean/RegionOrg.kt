/*
 * Holds five non-null org strings; @Keep stops shrinkers renaming these fields.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class RegionOrg(
    val orgId: String,
    val orgName: String,
    val orgNo: String,
    val orgPath: String,
    val parentOrgNo: String
)
