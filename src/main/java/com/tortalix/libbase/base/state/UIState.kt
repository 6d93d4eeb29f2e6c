/*
 * Holds page state as the last XResult plus a loading flag, and broadcasts each change as a Data
 * event through a replaying SharedFlow. Callers call startLoading, then post a result; the Data
 * callbacks let a collector branch on loading, success or failure.
 */
package com.tortalix.libbase.base.state

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

fun <T : Any?> XResult<T>.isSuccessful(): Boolean {
    return this is XResult.SUCCESS
}

/**
 * 页面状态: 持有最近一次结果, 以 Flow 发给收集者(见 IBase.xCollect)
 */
class UiState<T> {
    /**
     * replay = 1 gives a late collector the latest event; tryEmit never suspends and returns
     * false, dropping the event, once the 16 extra slots are full with slow collectors.
     */
    private val state = MutableSharedFlow<Data<T>>(replay = 1, extraBufferCapacity = 16)
    val flow: Flow<Data<T>> get() = state

    // 最近一次结果
    var value: XResult<T>? = null
        private set
    val successValue: T? get() = (value as? XResult.SUCCESS<T>)?.data
    // 加载中: startLoading 之后、下一个结果之前
    var isLoading = false
        private set

    fun startLoading() {
        isLoading = true
        // The emitted Data has a null result and value is left alone, so successValue still
        // reports the previous success.
        state.tryEmit(Data(null, true))
    }

    fun post(result: XResult<T>) {
        value = result
        isLoading = false
        state.tryEmit(Data(result, false))
    }

    fun postSuccess(data: T?) = post(ErrorType.SUCCESS.buildResult(data))

    fun postFail(msg: String) = post(ErrorType.ERROR(msg = msg).buildResult())

    /**
     * A FAIL keeps its code, msg and exception (the exception only if it is an Exception); any
     * other result becomes a default ERROR.
     */
    fun postFail(result: XResult<*>) = post(
        (result as? XResult.FAIL<*>)?.let { ErrorType.ERROR(it.code, it.msg).buildResult(exception = it.exception as? Exception) }
            ?: ErrorType.ERROR().buildResult()
    )

    // 进度: 以成功结果发出, 不改变 loading
    fun postProcess(data: T) = post(XResult.SUCCESS(data))

    /**
     * 一次状态: 加载中(data 为 null) 或 一个结果
     */
    class Data<T>(val data: XResult<T>?, val isLoading: Boolean) {
        fun onLoading(f: (Boolean) -> Unit): Data<T> = apply { f(isLoading) }

        fun onStart(f: () -> Unit): Data<T> = apply { if (isLoading) f() }

        fun onSuccess(f: (T?) -> Unit): Data<T> = apply { (data as? XResult.SUCCESS<T>)?.let { f(it.data) } }

        fun onFail(f: XResult.FAIL<T>.(XResult.FAIL<T>) -> Unit): Data<T> = apply { (data as? XResult.FAIL<T>)?.let { it.f(it) } }

        fun onError(f: (Throwable) -> Unit): Data<T> = apply { (data as? XResult.FAIL<T>)?.let { f(it.exception) } }

        fun onComplete(f: XResult<T>.(XResult<T>) -> Unit): Data<T> = apply { data?.let { it.f(it) } }
    }
}
