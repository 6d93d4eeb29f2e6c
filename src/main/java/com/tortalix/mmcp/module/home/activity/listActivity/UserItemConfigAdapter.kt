/*
 * Shows one UserItem menu node: its appMenuName is the title, and its children's names are the
 * rows. The rows keep the children's order, so a row position indexes children directly.
 */
package com.tortalix.mmcp.module.home.activity.listActivity

import android.content.Context
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libjsbridge.util.openLink
import com.tortalix.libmmcpcommon.bean.UserItem
import com.tortalix.libmmcpcommon.model.CommonViewModel

class UserItemConfigAdapter(private val children: UserItem):ConfigListAdapter{
    override val title: String
        get() = children.appMenuName

    override fun onItemClick(context: Context, position: Int, commonViewModel: CommonViewModel) {
        // A child with no children of its own opens its appMenuPath as a link after formatUrl.
        // Otherwise ConfigListActivity is opened again with 1 and the child's appId under
        // USER_ITEM_ID.
        if (children.children[position].children.isEmpty()){
            context.openLink(commonViewModel.formatUrl( children.children[position].appMenuPath))
        }else{
            context.navigationActivity(ConfigListActivity::class.java,1,
                mapOf(
                    "USER_ITEM_ID" to children.children[position].appId
                )
            )
        }

    }

    override val list: List<String>
        get() = children.children.map{ it.appMenuName }.toList()
}
