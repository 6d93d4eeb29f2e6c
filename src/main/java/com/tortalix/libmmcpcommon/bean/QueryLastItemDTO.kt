package com.tortalix.libmmcpcommon.bean

import com.google.gson.annotations.SerializedName

// 最内层：具体的项信息（list中的每一项）
data class QueryLastItemDTO(
    @SerializedName("subModule") val subModule: String? = null,
    @SerializedName("resItemCode") val resItemCode: String? = null,
    @SerializedName("content") val content: String ? = null
)
