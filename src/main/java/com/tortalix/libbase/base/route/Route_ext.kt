/*
 * Builds Intents and starts activities from them. A target class or class name is used only when
 * neither action nor data is given; categories, flags, one "args" extra and a copied "params" map
 * are then attached. Both navigationActivity variants go through buildIntent, and the fragment one
 * uses its host activity.
 */
package com.tortalix.libbase.base.route

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Parcelable
import com.tortalix.libbase.base.BaseFragment
import java.io.Serializable

fun Context.buildIntent(
    target: Any?,
    args: Any? = null,//单个参数
    params: Map<String, Any?>? = null,//参数传递中
    flags: Int? = null,//intent flag 各种标识
    action: String? = null,//动作
    data: Uri? = null,//目标activity直接Data
    type: String? = null,//数据类型
    category: Any? = null,//类型
): Intent {
    val intent = Intent()

    // Explicit routing applies only when action and data are both null; with either one set,
    // target is ignored and an unsupported target no longer throws.
    if (action == null && data == null) {
        if (target is String) intent.setClassName(this, target)
        else if (target is Class<*>) intent.setClass(this, target)
        else throw IllegalArgumentException("路由target参数不合法!")
    } else {
        intent.action = action
        // With a type, data and type are set together; without one, only data is assigned.
        if (type == null || intent.setDataAndType(data, type) == null) intent.data = data
    }

    category?.let {
        // A String adds one category and an Array adds each element's toString(); any other type
        // adds nothing.
        if (category is String) intent.addCategory(it.toString())
        else if (category is Array<*>) for (any in category) intent.addCategory(any.toString())
    }

    flags?.let {
        intent.addFlags(it)
    }

    args?.let {
        when (it) {
            is Byte -> intent.putExtra("args", it)
            is Int -> intent.putExtra("args", it)
            is String -> intent.putExtra("args", it)
            is Boolean -> intent.putExtra("args", it)
            is Float -> intent.putExtra("args", it)
            is Double -> intent.putExtra("args", it)
            is Long -> intent.putExtra("args", it)
            is Parcelable -> intent.putExtra("args", it)
            is Serializable -> intent.putExtra("args", it)
            else -> {
                // Branch order matters: a String is also Serializable but is stored through the
                // String overload; values matching no branch throw.
                throw IllegalArgumentException("参数不支持")
            }
        }
    }

    params?.let {
        // HashMap is Serializable, so the map is stored through the Serializable putExtra
        // overload.
        val serializable = HashMap(params)//复制一份，不跟随原来的引用
        intent.putExtra("params", serializable)
    }
    return intent
}

fun BaseFragment<*>.navigationActivity(
    target: Any?,
    args: Any? = null,//单个参数
    params: Map<String, Any?>? = null,//参数传递中
    flags: Int? = null,//intent flag 各种标识
    action: String? = null,//动作
    data: Uri? = null,//目标activity直接Data
    type: String? = null,//数据类型
    category: Any? = null,//类型
    requestCode: Int? = null
) = this.activity?.navigationActivity(target, args, params, flags, action, data, type, category, requestCode)

//不感知回调，但是允许传入requestCode
fun Context?.navigationActivity(
    target: Any?,
    args: Any? = null,//单个参数
    params: Map<String, Any?>? = null,//参数传递中
    flags: Int? = null,//intent flag 各种标识
    action: String? = null,//动作
    data: Uri? = null,//目标activity直接Data
    type: String? = null,//数据类型
    category: Any? = null,//类型
    requestCode: Int? = null,//请求码
) {
    // A null receiver builds and starts nothing.
    this ?: return
    val intent: Intent = this.buildIntent(target, args, params, flags, action, data, type, category)
    if (requestCode != null) {
        // startActivityForResult is used only when the receiver is an Activity; otherwise
        // requestCode is dropped and a plain start is made.
        if (this is Activity) this.startActivityForResult(intent, requestCode)
        else this.startActivity(intent)
    } else this.startActivity(intent)
}
