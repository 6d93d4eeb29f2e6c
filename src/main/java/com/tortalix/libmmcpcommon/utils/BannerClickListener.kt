/*
 * Routes a view click to one of two static handlers, and the constructor used decides which one.
 * Each constructor fixes kind together with the types of owner and data. onClick casts them back
 * to those types.
 */
package com.tortalix.libmmcpcommon.utils

import android.view.View
import com.youth.banner.adapter.BannerAdapter
import kotlin.jvm.internal.s_2

/**
 * 点击监听：kind 为 0 时处理单选弹框的条目点击，否则处理轮播图的条目点击
 */
class BannerClickListener : View.OnClickListener {

    val kind: Int
    val owner: Any
    val data: Any?
    val position: Int

    /**
     * Takes position before data, while the other constructor takes data first; both store into
     * the same fields.
     */
    constructor(owner: s_2, position: Int, data: AppUtilsKtShowSingleChoiceDialog2Adapter1) {
        kind = 0
        this.owner = owner
        this.position = position
        this.data = data
    }

    constructor(owner: BannerAdapter<*, *>, data: Any?, position: Int) {
        kind = 1
        this.owner = owner
        this.data = data
        this.position = position
    }

    override fun onClick(v: View?) {
        // These casts only hold because kind is never set apart from its matching owner and data
        // types, so a new kind needs its own constructor and branch.
        when (kind) {
            0 -> AppUtilsKtShowSingleChoiceDialog2Adapter1.onItemClick(
                owner as s_2,
                position,
                data as AppUtilsKtShowSingleChoiceDialog2Adapter1,
                v
            )
            else -> BannerAdapter.a(
                owner as BannerAdapter<*, *>,
                data,
                position,
                v
            )
        }
    }
}
