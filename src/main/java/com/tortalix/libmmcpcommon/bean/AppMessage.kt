package com.tortalix.libmmcpcommon.bean

import androidx.annotation.Keep

/**
 * 消息中心的消息类
 */
@Keep
data class AppMessage( //消息创建时间
                       val createdAt: String? = null,
                       //消息创建人id
                       val createdBy: String? = null,
                       //集团ID
                       val groupOrgId: String? = null,
                       //消息内容
                       val msgContent: String,
                       //消息ID
                       val msgId: String? = null,
                       //消息接收人
                       val msgReceiverEmpId: String? = null,
                       //消息标题
                       val msgTitle: String,
                       //消息链接
                       val msgLink: String? = null,
                       //消息类型名称
                       val msgTypeName: String? = null,
                       //院区ID
                       val regionOrgId: String? = null
)
