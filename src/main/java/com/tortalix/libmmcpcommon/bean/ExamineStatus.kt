/*
 * Describes one hospital the user can switch to: its verification status and status name, its base
 * url, its name, the combined card number, and whether it is active. Equality, hashing and
 * toString all cover the same eight fields, so two entries with the same content compare equal.
 */
package com.tortalix.libmmcpcommon.bean

/**
 * 可切换的医院信息
 */
class ExamineStatus {
    /**
     * 实名认证审核状态
     */
    var auditedStatus = -1

    /**
     * 实名认证审核状态名称
     */
    var auditedStatusName: String = ""

    /**
     * 医院基础访问url路径
     */
    var hospBaseUrl = ""

    /**
     * his医院id
     */
    var hospId = ""
    /**
     * 医院名称
     */
    var hospName: String = ""

    /**
     * 二卡合一卡号
     */
    var hisNo: String = ""

    /**
     * 用户id
     */
    var userId: String = ""

    /**
     * 是否可用
     */
    var active: Boolean = false


    override fun toString(): String {
        return "ExamineStatus(auditedStatus=$auditedStatus, auditedStatusName=$auditedStatusName, hospBaseUrl=$hospBaseUrl, hospId=$hospId, hospName=$hospName, hisNo=$hisNo, userId=$userId, active=$active)"
    }

    /**
     * Two entries differ as soon as any single field differs, including the active flag.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExamineStatus) return false

        if (auditedStatus != other.auditedStatus) return false
        if (auditedStatusName != other.auditedStatusName) return false
        if (hospBaseUrl != other.hospBaseUrl) return false
        if (hospId != other.hospId) return false
        if (hospName != other.hospName) return false
        if (hisNo != other.hisNo) return false
        if (userId != other.userId) return false
        if (active != other.active) return false

        return true
    }

    /**
     * Takes the fields in the same order as equals and multiplies by 31 before adding each next
     * hash, so equal entries always hash alike.
     */
    override fun hashCode(): Int {
        var result = auditedStatus
        result = 31 * result + auditedStatusName.hashCode()
        result = 31 * result + hospBaseUrl.hashCode()
        result = 31 * result + hospId.hashCode()
        result = 31 * result + hospName.hashCode()
        result = 31 * result + hisNo.hashCode()
        result = 31 * result + userId.hashCode()
        // Boolean hash adds 1231 for true and 1237 for false, so toggling active alone changes the
        // result.
        result = 31 * result + active.hashCode()
        return result
    }
}
