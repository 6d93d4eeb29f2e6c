/*
 * Holds one employee's contact numbers, identity, job title and type codes, employment status, and
 * the group, region and hospital ids they belong to, and derives a label that joins the name with
 * the job number. @Keep stops code shrinking from removing or renaming the class, so its property
 * names stay intact for reflection-based use.
 */
package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep
import com.tortalix.libbase.base.util.nullTOEmpty

/**
 * 员工信息
 */
@Keep
data class Employee(
    /**
     * 员工电话号码
     */
    val empTelNo: String,
    /**
     * 员工离职时间
     */
    val empResignedAt: String,
    /**
     * 账号状态
     */
    val accountStatus: String,
    /**
     * 员工所属部门信息
     */
    val dept: List<Dept>?,
    /**
     * 员工证件号码
     */
    val empCardNo: String,
    /**
     * 员工id
     */
    val empId: String,
    /**
     * 员工手机号
     */
    val empMobileNo: String,
    /**
     * 员工姓名
     */
    val empName: String,
    /**
     * 员工工号
     */
    val empNo: String?,
    /**
     * 员工职务编码
     */
    val empProTitleCode: Long,
    /**
     * 员工职务描述
     */
    val empProTitleCodeDesc: String,
    /**
     * 员工展示名
     */
    val empShortcut: String,
    /**
     * 员工在职情况
     */
    val empStatus: Long,
    /**
     * 员工类型
     */
    val empTypeCode: Long,
    /**
     * 员工类型描述
     */
    val empTypeCodeDesc: String,
    /**
     * 员工所属集团orgId
     */
    val groupOrgId: String,
    /**
     * 员工所属地域orgId
     */
    val regionOrgId: String,
    /**
     * 切换后的region 或者现在登录的region
     */
    val switchRegionOrgId: String?,
    /**
     * HIS医院ID
     */
    val hospitalId: String?,

    ) {
    /**
     * 姓名+工号
     */
    val addressShowNameAndNo: String
        get() {
            val s = empNo.nullTOEmpty()
            // When the job number is null or empty, the name is used without parentheses;
            // otherwise the number follows in parentheses, so empName "Wang" with empNo "1024"
            // gives "Wang (1024)".
            return if (s.isNullOrEmpty()) {
                empName + s.nullTOEmpty()
            } else {
                empName + " ($empNo)"
            }
        }
}
