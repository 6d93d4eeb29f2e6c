/*
 * Holds the parameters of one signing request, with equality and hashing over all thirteen
 * constructor properties so that beans compare by content.
 */
package com.tortalix.libca.provider

class BJCABean(
    var channelId: String? = null,
    var regionOrgId: String? = null,
    var bizId: String? = null,
    var name: String? = null,
    var idCard: String? = null,
    private var keyWord: String? = null,
    var x: Int = 0,
    var y: Int = 0,
    private var pageNo: Int = 0,
    private var index: Int = 0,
    var fileData: String? = "",
    var contentType: String? = "",
    var title: String? = ""
) {

    /**
     * Compares every property, private ones included, and returns false at the first mismatch; a
     * null field equals only null.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is BJCABean) return false

        if (channelId != o.channelId) return false
        if (regionOrgId != o.regionOrgId) return false
        if (fileData != o.fileData) return false
        if (bizId != o.bizId) return false
        if (name != o.name) return false
        if (idCard != o.idCard) return false
        if (keyWord != o.keyWord) return false
        if (x != o.x) return false
        if (y != o.y) return false
        if (pageNo != o.pageNo) return false
        if (index != o.index) return false
        if (contentType != o.contentType) return false

        return title == o.title
    }

    /**
     * Folds the same thirteen fields in the same order as equals, so equal beans hash alike; since
     * every field is a var, changing one after storing the bean in a hash-based collection changes
     * its hash.
     */
    override fun hashCode(): Int {
        var result = channelId?.hashCode() ?: 0
        result = 31 * result + (regionOrgId?.hashCode() ?: 0)
        result = 31 * result + (fileData?.hashCode() ?: 0)
        result = 31 * result + (bizId?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (idCard?.hashCode() ?: 0)
        result = 31 * result + (keyWord?.hashCode() ?: 0)
        // Int fields add their raw value: a running result of 5 followed by x = 2 gives 31 * 5 + 2
        // = 157.
        result = 31 * result + x
        result = 31 * result + y
        result = 31 * result + pageNo
        result = 31 * result + index
        result = 31 * result + (contentType?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        return result
    }

    /**
     * Builds a readable summary that also shows the private keyWord, pageNo and index values.
     */
    override fun toString(): String {
        return "BJCABean(channelId=$channelId, regionOrgId=$regionOrgId, bizId=$bizId, name=$name, idCard=$idCard, keyWord=$keyWord, x=$x, y=$y, pageNo=$pageNo, index=$index, contentType=$contentType)"
    }


}
