/*
 * Base class for handlers that web page code calls over the JS bridge, whose lifecycle hooks
 * follow the hosting WebFragment. The constructor subscribes to the fragment's lifecycle.
 * register() then binds every method name returned by getType() to the bridge view. Each incoming
 * call is dropped if the fragment has no activity or is detached, then logged, then offered to the
 * fragment's interceptor, and otherwise passed to handler() with a callback that sizes, formats
 * and returns the reply. ON_DESTROY runs clearState(), which detaches the observer.
 */
package com.tortalix.libjsbridge.ability.parent

import androidx.annotation.CallSuper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.jsonFormat
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.jsbridge.CallBackFunction
import com.tortalix.libjsbridge.util.libJsBridgeIsDebug
import com.tortalix.libmmcpapi.api.util.truncateLogContent
import java.io.IOException

/**
 * 业务模块的基类
 */
abstract class Ability(val web: WebFragment) {

    @Throws(IOException::class)
    abstract fun handler(data: String, type: String, res: CallBackFunction)

    //方法参数类型 支持字符串 字符串数组
    abstract fun getType(): Any?

    private val hashMap = HashMap<String, CallBackFunction>()

    /**
     * Forwards fragment lifecycle events to the same-named open hooks, and sends destroy to
     * clearState() so the observer removes itself.
     */
    private val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_DESTROY -> {
                clearState()
            }

            Lifecycle.Event.ON_RESUME -> {
                onResume()
            }

            Lifecycle.Event.ON_PAUSE -> {
                onPause()
            }

            Lifecycle.Event.ON_STOP -> {
                onStop()
            }

            Lifecycle.Event.ON_START -> {
                onStart()
            }

            else -> {}
        }
    }

    /**
     * addObserver replays lifecycle events up to the fragment's current state, so the hooks can
     * run here, before subclass properties are initialised.
     */
    init {
        //监听其生命周期，回调到同名函数中
        web.lifecycle.addObserver(observer)
    }

    /**
     *  (init)注册方法
     */
    open fun register() {
        initState()
        // A String registers one name. An array registers each element via toString(), so
        // arrayOf("a", "b") binds two names. Null or any other type throws.
        when (val type = getType()) {
            is String -> allRegisterHandle(type)
            is Array<*> -> {
                type.forEach {
                    allRegisterHandle(it.toString())
                }
            }

            else -> {
                throw IllegalArgumentException("仅支持字符串及字符串数组")
            }
        }
    }

    /**
     *  初始化状态，可以根据需要进行数据或控件等的初始化
     */
    open fun initState() {}

    /**
     *  清除之前注册的状态，用来appout内存泄露，可在里面unsubscribe
     *  或者遍历hashMap的CallFunction然后回调取消订阅
     */
    @CallSuper
    open fun clearState() {
        // Subclasses overriding this must call super, or the observer stays attached to the
        // fragment's lifecycle.
        hashMap.clear()
        web.lifecycle.removeObserver(observer)
    }

    open fun onResume() {}
    open fun onPause() {}
    open fun onStart() {}
    open fun onStop() {}

    /**
     * Every name registered by one instance shares this handler body, which receives the method
     * name as key.
     */
    private fun allRegisterHandle(key: String) {
        //该key为H5传递的方法名
        web.vBinding.web.registerHandler(key) { data, res ->
            if (web.activity == null || web.isDetached) {
                // Late calls end here without invoking res, so the page gets no reply.
                return@registerHandler
            }
            // Null data becomes an empty string. The interceptor still gets the raw data, but
            // handler() gets "{}" in place of an empty string.
            val str = data.nullTOEmpty()
            
            // 安全地打印日志，避免大值导致的问题
            val time = System.currentTimeMillis().toString()
            // The timestamp passed as key ties the request log entry to its response entries.
            val keyLog = key.truncateLogContent(1024)
            val dataLog = str.truncateLogContent(8192, "请求参数")
            val urlStr = "${web.vBinding.web.url}"
            
            XLog.d("H5端请求:${keyLog}:${dataLog}:$urlStr"
                , mTag = LogTag.WEB, key = time, )
            // A non-empty interceptor result answers the page and skips handler(). A null or empty
            // result falls through.
            val result: String? = web.getIntercept()?.invoke(key, data)
            if (!result.isNullOrEmpty()) {
                val resultLog = result.truncateLogContent(8192, "拦截结果")
                XLog.d(
                    "H5端返回:${keyLog}:${dataLog} 结果:\n拦截处理:$resultLog",
                    mTag = LogTag.WEB,
                    key = time,
                )
                //进行拦截(即h5向server发送消息，则需要经过APP端),然后将结果发送给h5
                res.onCallBack(result)
                return@registerHandler
            }
            try {
                //将数据发送给子类进行业务处理(回调)
                handler(str.ifEmpty { "{}" }, key) { callback ->
                    val responseText = callback.nullTOEmpty()
                    
                    // 检查响应大小
                    if (responseText.length > 524288) {
                        // 大响应，存储并返回标记
                        val largeDataKey = web.vBinding.web.storeLargeData(responseText)
                        // Replies over 524288 characters are kept by the bridge view under a key,
                        // and only this small reference object crosses to the page.
                        val marker = """{"__largeDataRef__":true,"__largeDataKey__":"$largeDataKey"}"""
                        // 记录大值响应日志
                        val sizeInfo = "大数据直传(${responseText.length}chars, key=$largeDataKey)"
                        XLog.d("H5端返回:${key} 结果:$sizeInfo", mTag = LogTag.WEB, key = time)
                        res.onCallBack(marker)
                    } else {
                        // 正常大小的打印和处理并按需美化json
                        val callbackLog = responseText.truncateLogContent(8192, "响应结果")
                        XLog.d(
                            "H5端返回:${keyLog}:${dataLog} 结果:\n${callbackLog}",
                            mTag = LogTag.WEB,
                            key = time,
                        )
                        //将结果处理后发送为H5
                        if (responseText.startsWith("{") && responseText.endsWith("}")) {
                            // Text that starts with { and ends with } goes through jsonFormat().
                            // Any other text, such as [1], is sent unchanged.
                            res.onCallBack(responseText.jsonFormat())
                        } else {
                            res.onCallBack(responseText)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception thrown while handler() runs, including one from a callback it
                // calls synchronously, is logged and answered with "{}".
                if (libJsBridgeIsDebug) e.printStackTrace()
                XLog.d(
                    "H5端返回:${keyLog}:${dataLog} \n结果:处理数据出错,${e.message}",
                    mTag = LogTag.WEB,
                    key = time,
                )
                res.onCallBack("{}")
            }
        }

    }
}
