/*
 * Carries one patient's bed, department, ward, staff and organisation details; every field is
 * non-null, some ids Long and others String.
 */
package com.tortalix.libjsbridge.bean

data class SpeechPatientInfo(
    val bedNo: String,
    val cmdText: String,
    val deptId: String,
    val deptName: String,
    val empId: Long,
    val empNo: String,
    val groupOrgId: Long,
    val hospitalSOID: String,
    val inpatEncounterBedId: Long,
    val name: String,
    val regionOrgId: Long,
    val regionOrgNo: String,
    val visitId: String,
    val wardId: String,
    val wardName: String,
)
