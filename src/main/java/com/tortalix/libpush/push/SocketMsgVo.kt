/*
 * Holds a socket message's title, content and link, each nullable, starting as null and exposed
 * only through getters; the nested bean classes declare no members.
 */
package com.tortalix.libpush.push

class SocketMsgVo {

    private var title: String? = null
    private var content: String? = null
    private var link: String? = null
    fun getTitle(): String? {
        return title
    }

    fun getContent(): String? {
        return content
    }

    fun getLink(): String? {
        return link
    }

    class MsgDataBean

    class ReceiverBean {
        class EmployeeBean

        class AccountBean
    }

    class SenderBean {
        class EmployeeBeanX

        class AccountBeanX
    }
}
