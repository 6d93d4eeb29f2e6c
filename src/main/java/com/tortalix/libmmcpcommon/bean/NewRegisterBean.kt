/*
 * Compares instances by account id and flag, with hashCode combining the same two fields so equal
 * objects hash alike.
 */
package com.tortalix.libmmcpcommon.bean

class NewRegisterBean {
    /**
     * equals, hashCode and toString all read this, so each throws until it is assigned.
     */
    private lateinit var  accountId:String  //账号Id，
    private var  registFlag:Int =0

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is NewRegisterBean) {
            return false
        }

        if (this.accountId != other.accountId) return false
        if (this.registFlag != other.registFlag) return false

        return true
    }

    override fun hashCode(): Int {
        var result = accountId.hashCode()
        result = 31 * result + registFlag.hashCode()
        return result
    }
    override fun toString(): String {
        return "NewRegisterBean(accountId=$accountId, registFlag=$registFlag)"
    }
}
