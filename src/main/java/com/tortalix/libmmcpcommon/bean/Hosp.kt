/*
 * Describes one hospital entry by its interface id, base URL and name, and compares and hashes
 * instances over those fields plus the private isDel and memo.
 */
package com.tortalix.libmmcpcommon.bean

class Hosp {
    lateinit var myCloudHospInterfaceId: String

    lateinit var hospBaseUrl: String

    lateinit var hospName: String
    /**
     * isDel and memo are private but still take part in equals, hashCode and toString, so two
     * entries with matching public fields can still be unequal.
     */
    private var isDel = 0

    private lateinit var memo: String

    /**
     * 重写 equals 方法，判断两个实例是否相等
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Hosp) return false
        val hosp = other
        if (hospBaseUrl != hosp.hospBaseUrl) return false
        if (hospName != hosp.hospName) return false
        if (isDel != hosp.isDel) return false
        if (memo != hosp.memo) return false
        return if (myCloudHospInterfaceId != hosp.myCloudHospInterfaceId) false else true
    }

    /**
     * 重写 hashCode 方法
     */
    override fun hashCode(): Int {
        // Reading any lateinit field that was never assigned, memo included, throws here, in
        // equals and in toString.
        var result: Int = hospBaseUrl.hashCode()
        result = result * 31 + hospName.hashCode()
        result = result * 31 + isDel
        result = result * 31 + memo.hashCode()
        result = result * 31 + myCloudHospInterfaceId.hashCode()
        return result
    }

    /**
     * 可选：重写 toString 方法，方便打印对象
     */
    override fun toString(): String {
        return "Hosp(hospBaseUrl=$hospBaseUrl, hospName=$hospName, isDel=$isDel, memo=$memo, myCloudHospInterfaceId=$myCloudHospInterfaceId)"
    }
}
