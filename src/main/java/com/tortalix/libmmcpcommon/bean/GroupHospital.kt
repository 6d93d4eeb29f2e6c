package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

/**
 * 集团医院实体类
 */
@Keep
data class GroupHospital(
    /**
     * 集团ID
     */
    val groupOrgId: String,
    /**
     * hospitalId
     */
    val hospitalId: String,
    /**
     * 名称
     */
    val hospitalName: String,
    /**
     * hospitalNo
     */
    val hospitalNo: String,
    /**
     * 父医院ID
     */
    val parentHosId: String,
    /**
     * regionOrgId
     */
    val regionOrgId: String,
    /**
     * 集团名称
     */
    val groupOrgName :String,
    /**
     * 是否生效
     */
    val isWorking: Boolean,
    )
