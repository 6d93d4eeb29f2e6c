/*
 * Immutable organization record: ids, name, number, path, numeric type code and parent
 * organization id.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class Dept(
    val groupOrgId: String,
    val orgId: String,
    val orgName: String,
    val orgNo: String,
    val orgPath: String,
    val orgTypeCode: Int,
    val parentOrgId: String
)
