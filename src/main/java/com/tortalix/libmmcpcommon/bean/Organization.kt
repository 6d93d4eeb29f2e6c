/*
 * Holds one organization's fields and builds a display label from its name and employee count.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class Organization(
    val empCount: Int,
    val groupOrgId: String,
    val orgId: String,
    val orgName: String,
    val orgNo: String,
    val orgPicUrl: String,
    val orgTypeCode: String,
    val parentOrgId: String
) {
    /**
     * Zero employees gives just orgName; any other count, such as 3, gives "orgName (3)".
     */
    fun showOrgNameAndEmpCount() = if(empCount == 0){
        orgName
    }else{
        "$orgName ($empCount)"
    }
}
