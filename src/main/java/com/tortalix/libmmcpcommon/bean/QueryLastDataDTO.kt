package com.tortalix.libmmcpcommon.bean

import com.google.gson.annotations.SerializedName

// 中间层：具体的结果数据（data）
data class QueryLastDataDTO(
    @SerializedName("datetimeVersion") val datetimeVersion: String? = null,
    @SerializedName("version") val version: String? = null,
    @SerializedName("list") val list: List<QueryLastItemDTO> = emptyList()
)
