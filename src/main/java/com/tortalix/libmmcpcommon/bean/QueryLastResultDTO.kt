package com.tortalix.libmmcpcommon.bean

import com.google.gson.annotations.SerializedName

// 最外层：整个接口的响应结果
data class QueryLastResultDTO(
    @SerializedName("success") val success: Boolean = false,
    @SerializedName("message") val message: String? = null,
    @SerializedName("data") val data: QueryLastDataDTO? = null
)
