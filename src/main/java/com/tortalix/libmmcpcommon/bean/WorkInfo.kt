/*
 * Bundles a signed-in employee's work context: properties, region organizations, roles, current
 * hospital, releases and group hospitals.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

@Keep
data class WorkInfo(
    val employee: Employee,
    val properties: Properties,
    val regionOrgList: List<RegionOrg>,
    val workingRegionOrgId: String,
    val workingRoles: List<String>,
    val workingRoleIds: List<String>,
    var currentHosp: ExamineStatus?,
    val releaseVersions: List<UpdateBean>?,
    val groupHospitalList : List<GroupHospital>?
) {
    /**
     * True only when appVersion is exactly "3.0.0"; any other value, including a higher one, gives
     * false.
     */
    val isNewVersion: Boolean
        get() = properties.appVersion == "3.0.0"

    //人脸是否完全注册
    fun isFaceLoginEnabled() = properties.isFaceRegistered == true && !properties.encodedAccountId.isNullOrEmpty()
}
