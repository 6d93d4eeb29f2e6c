/*
 * Server response envelope read through Gson. When Gson honours @Expose, extra is read from JSON
 * but never written back out; code defaults to -1 and success to false.
 */
package com.tortalix.libmmcpapi.api.bean

import androidx.annotation.Keep
import com.google.gson.annotations.Expose

@Keep
data class XBaseResponse(
    @Expose(deserialize = true, serialize = true)
    val message: String? = null,
    @Expose(deserialize = true, serialize = true)
    val code: Int = -1,
    @Expose(deserialize = true, serialize = true)
    val data: Any? = null,
    @Expose(deserialize = true, serialize = true)
    val success: Boolean = false,
    @Expose(deserialize = true, serialize = false)
    val extra: String? = null
)
