/*
 * Holds one home-screen pop-up activity entry and gives it value equality over all eight fields,
 * with hashCode combining the same fields in the same order so that equal objects always hash
 * alike.
 */
package com.tortalix.libmmcpcommon.bean

/**
 * description：首页弹框实体
 */
class HomeActivityNotification{

     /**
     * activityDescription : 活动描述
     * activityName : 活动名称
     * activityNo : 活动编码
     */
    lateinit var activityDescription:String
    /**
     * The five lateinit strings must be assigned before equals, hashCode or toString run, because
     * reading an unassigned one throws UninitializedPropertyAccessException.
     */
    lateinit var activityIcon:String
    lateinit var activityId:String
    lateinit var activityName:String
    lateinit var activityNo:String
    var isRemind: Int = 0
    var jumpUrl: String? = null
    var periodType: Int = 0



    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is HomeActivityNotification) return false

        if (activityDescription != other.activityDescription) return false
        if (activityIcon != other.activityIcon) return false
        if (activityId != other.activityId) return false
        if (activityName != other.activityName) return false
        if (activityNo != other.activityNo) return false
        if (isRemind != other.isRemind) return false
        if (jumpUrl != other.jumpUrl) return false
        if (periodType != other.periodType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = activityDescription.hashCode()
        result = result * 31 + activityIcon.hashCode()
        result = result * 31 + activityId.hashCode()
        result = result * 31 + activityName.hashCode()
        result = result * 31 + activityNo.hashCode()
        // Int fields are added as they are, so isRemind 1 instead of 0 raises the final hash by
        // 961, because two more multiplications by 31 follow, and Int overflow wraps silently.
        result = result * 31 + isRemind
        // A null jumpUrl contributes 0, which matches equals, where two null jumpUrl values count
        // as equal.
        result = result * 31 + (jumpUrl?.hashCode() ?: 0)
        result = result * 31 + periodType
        return result
    }

    override fun toString(): String {
        return "HomeActivityNotification(activityDescription=$activityDescription, activityIcon=$activityIcon, activityId=$activityId, activityName=$activityName, activityNo=$activityNo, isRemind=$isRemind, jumpUrl=$jumpUrl, periodType=$periodType)"
    }

}
