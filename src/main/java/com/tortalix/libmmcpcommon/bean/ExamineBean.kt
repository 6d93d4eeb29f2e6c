/*
 * Mutable holder for one user's real-name verification record at a hospital, with equality and
 * hashing over all five fields.
 */
package com.tortalix.libmmcpcommon.bean

/**
 * 实名认证状态
 */
class ExamineBean {
    //实名认证状态
    var auditedStatus = -1
    var createAt: String = ""

    var hospId: String = ""
    var myCloudBindInfoId: String = ""
    var userId: String = ""

    override fun toString(): String {
        return "ExamineBean(auditedStatus=$auditedStatus, createAt=$createAt, hospId=$hospId, myCloudBindInfoId=$myCloudBindInfoId, userId=$userId)"
    }


    /**
     * Two beans are equal only when every field matches, so instances compare by content.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ExamineBean) return false

        if (auditedStatus != other.auditedStatus) return false
        if (createAt != other.createAt) return false
        if (hospId != other.hospId) return false
        if (myCloudBindInfoId != other.myCloudBindInfoId) return false
        if (userId != other.userId) return false

        return true
    }

    /**
     * Starts from auditedStatus, then applies 31 * result + hash for each string in turn, wrapping
     * on Int overflow; changing a field while the bean is in a hash set or map changes its hash.
     */
    override fun hashCode(): Int {
        var result = auditedStatus
        result = 31 * result + createAt.hashCode()
        result = 31 * result + hospId.hashCode()
        result = 31 * result + myCloudBindInfoId.hashCode()
        result = 31 * result + userId.hashCode()
        return result
    }
}
