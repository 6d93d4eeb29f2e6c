/*
 * Holds one employee's profile in private or privately set fields, with value equality over all
 * fourteen of them. Nothing in the class assigns these fields, so an instance can only receive
 * data through reflection. equals, hashCode and toString each read every lateinit field, so each
 * one throws UninitializedPropertyAccessException until all of those fields are set.
 */
package com.tortalix.libmmcpcommon.bean

class EmpInfo {
    /**
     * 员工参保卡号
     */
    private lateinit var empCardNo: String

    /**
     * 员工id
     */
    private lateinit var empId: String

    /**
     * 个人简介
     */
    lateinit var empIntro: String
        private set

    /**
     * 专业特长
     */
    var empSpecialty: String? = null
        /**
         * This is the only nullable field. It stays null until it is set, and equals and hashCode
         * treat null as an ordinary value.
         */
        private set

    /**
     * 员工手机号
     */
    private lateinit var empMobileNo: String

    /**
     * 员工姓名
     */
    lateinit var empName: String
        private set

    /**
     * 员工工号
     */
    lateinit var empNo: String
        private set

    /**
     * 员工职称code
     */
    private lateinit var empProTitleCode: String

    /**
     * 启用状态
     */
    private  var empStatus: Int = 0

    /**
     * 员工类型
     */
    private lateinit var empTypeCode: String

    /**
     * 集团组织id
     */
    private lateinit var groupOrgId: String

    /**
     * 所属于院区id
     */
    private lateinit var hospitalId: String

    /**
     * 所属于院区名称
     */
    lateinit var hospitalName: String
        private set

    /**
     * 是否在职
     */
    private   var working: Boolean = false


    /**
     * Compares the same fourteen fields that hashCode mixes, so equal instances always hash alike.
     * An identity match returns early, and any object that is not an EmpInfo, null included, is
     * unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EmpInfo) return false

        if (empCardNo != other.empCardNo) return false
        if (empId != other.empId) return false
        if (empIntro != other.empIntro) return false
        if (empSpecialty != other.empSpecialty) return false
        if (empMobileNo != other.empMobileNo) return false
        if (empName != other.empName) return false
        if (empNo != other.empNo) return false
        if (empProTitleCode != other.empProTitleCode) return false
        if (empStatus != other.empStatus) return false
        if (empTypeCode != other.empTypeCode) return false
        if (groupOrgId != other.groupOrgId) return false
        if (hospitalId != other.hospitalId) return false
        if (hospitalName != other.hospitalName) return false
        if (working != other.working) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from empCardNo and folds in each later field as 31 * result + hash, in
        // declaration order. Int overflow simply wraps around.
        var result = empCardNo.hashCode()
        result = 31 * result + empId.hashCode()
        result = 31 * result + empIntro.hashCode()
        // A null specialty contributes 0 instead of throwing.
        result = 31 * result + (empSpecialty?.hashCode() ?: 0)
        result = 31 * result + empMobileNo.hashCode()
        result = 31 * result + empName.hashCode()
        result = 31 * result + empNo.hashCode()
        result = 31 * result + empProTitleCode.hashCode()
        result = 31 * result + empStatus.hashCode()
        result = 31 * result + empTypeCode.hashCode()
        result = 31 * result + groupOrgId.hashCode()
        result = 31 * result + hospitalId.hashCode()
        result = 31 * result + hospitalName.hashCode()
        result = 31 * result + working.hashCode()
        return result
    }

    /**
     * Lists every field, the private ones included, so the result carries the card and mobile
     * numbers.
     */
    override fun toString(): String {
        return "EmpInfo(empCardNo=$empCardNo, empId=$empId, empIntro=$empIntro, empSpecialty=$empSpecialty, empMobileNo=$empMobileNo, empName=$empName, empNo=$empNo, empProTitleCode=$empProTitleCode, empStatus=$empStatus, empTypeCode=$empTypeCode, groupOrgId=$groupOrgId, hospitalId=$hospitalId, hospitalName=$hospitalName, working=$working)"
    }

}
