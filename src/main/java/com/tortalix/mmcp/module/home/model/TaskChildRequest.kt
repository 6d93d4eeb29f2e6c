/*
 * Fetches one page of child items for a group and merges it into the matching child entry of
 * ScheduleModel's task data. requestTaskChild picks the to-do or memo endpoint from the prefix of
 * currentGroupId and requests that page with a size of 10. It then hands either the request
 * exception or the parsed response to applyChildResult. toResultFormJson turns the raw string into
 * an XResult by checking its size, the envelope code and the optional fail interceptor.
 * applyChildResult decrements the shared model.count on every call, so whichever request finishes
 * last posts taskIsInitState.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.state.isSuccessful
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.TaskItemListBean
import com.tortalix.libmmcpcommon.bean.TaskListBean
import java.io.File
import kotlin.reflect.jvm.javaType
import kotlin.reflect.typeOf

/**
 * 代办列表二级子数据网络请求。
 *
 * 负责按分组请求待办或备忘录子列表，并将返回结果合并到 [ScheduleModel.taskData]。
 *
 * @param viewModel 调用方 ViewModel，用于判断是否打印调试信息。
 * @param isInterceptor 是否启用接口拦截逻辑。
 * @param filePath 请求文件路径，此处未使用。
 * @param date 当前查询日期。
 * @param bean 当前父级分组对应的任务类型。
 * @param page 当前页码。
 * @param groupId 当前请求分组的唯一键。
 * @param isLoadMore 当前是否为加载更多。
 * @param childBean 用于在分组中查找对应子数据的任务类型。
 * @param childPage 二级数据页码。
 */
internal suspend fun ScheduleModel.requestTaskChild(
    viewModel: IViewModel,
    isInterceptor: Boolean,
    filePath: File?,
    date: String,
    bean: TaskListBean,
    page: Int,
    groupId: String,
    isLoadMore: Boolean,
    childBean: TaskListBean,
    childPage: Int,
) {
    // Exactly one applyChildResult runs per call: the catch branch applies the error and yields
    // null, which skips the parsing branch below, so model.count drops by one either way.
    val strResult: String? = try {
        // The endpoint is chosen from currentGroupId, not from the groupId argument; ids starting
        // with "-1" go to the memo API.
        if (currentGroupId.startsWith("-1").not()) {
            // 待办子列表请求：参数包含分页对象与任务类型。
            repository.getToDoList(
                (calenderRequest() + ("date" to date) + ("taskTypeId" to bean.id) +
                    ("paging" to JsonObject().apply {
                        addProperty("index", page)
                        // applyChildResult's modulo-10 check relies on this page size of 10 to
                        // decide whether more pages remain.
                        addProperty("size", 10)
                    })).toJson()
            )
        } else {
            // 备忘录子列表请求：沿用既有参数结构。
            repository.getMemorandum(
                (accountRequest() +
                    mapOf(
                        "empId" to repository.getWorkInfo()?.data?.employee?.empId,
                        "memoDate" to date,
                        "memoTypeId" to bean.id,
                        "paging" to JsonObject().apply {
                            addProperty("index", page)
                            addProperty("size", 10)
                        },
                    )).toJson()
            )
        }
    } catch (exception: Exception) {
        if (viewModel.isDebug()) exception.printStackTrace()
        // An HttpError result is not SUCCESS, so applyChildResult marks the child as failed with
        // state 3.
        val errorResult = ErrorType.HttpError().buildResult(error = exception)
        applyChildResult(
            model = this,
            groupId = groupId,
            childItemId = childBean.id,
            childPage = childPage,
            isLoadMore = isLoadMore,
            result = errorResult,
        )
        null
    }

    if (strResult != null) {
        // The data is parsed as TaskItemListBean, so the String and List branches of
        // toResultFormJson are not taken here.
        val parsed = strResult.toResultFormJson<TaskItemListBean>(isInterceptor)
        applyChildResult(
            model = this,
            groupId = groupId,
            childItemId = childBean.id,
            childPage = childPage,
            isLoadMore = isLoadMore,
            result = parsed,
        )
    }
}

/**
 * 将接口返回的 JSON 字符串解析为 [XResult]，data 字段按 [T] 解析。
 */
private inline fun <reified T> String.toResultFormJson(isInterceptor: Boolean): XResult<*> {
    if (isBlank()) {
        return ErrorType.BackFormatError.buildResult(
            json = this,
            error = IllegalArgumentException("返回数据为空"),
        )
    }
    // The memory limit is checked before the big-data flag, so an oversized string becomes an
    // error rather than a success.
    if (isMemoryOutBigData()) {
        return ErrorType.ERROR(message = "数据过大无法解析").buildResult(
            error = IllegalStateException("服务端返回数据过大！"),
        )
    }
    if (isBigData()) {
        // Returns SUCCESS with null data, so applyChildResult finds no list and sets state 3.
        return ErrorType.SUCCESS.buildResult(null, this, extra = "{\"bigData\":true}")
    }

    val isDebug = libMMCPApiIsDebug
    val jsonObject: JsonObject
    val response: XBaseResponse
    try {
        // asJsonObject throws IllegalStateException for a non-object such as an array, and that
        // exception is caught below.
        jsonObject = JsonParser.parseString(this).asJsonObject
        // A missing or non-primitive code becomes -1, while a non-numeric primitive such as "abc"
        // throws NumberFormatException, which the last catch handles.
        val code = (jsonObject.get("code") as? JsonPrimitive)?.asInt ?: -1
        val message = (jsonObject.get("message") as? JsonPrimitive)?.asString
        val success = (jsonObject.get("success") as? JsonPrimitive)?.asBoolean ?: false
        val extra = (jsonObject.get("extra") as? JsonPrimitive)?.asString
        response = XBaseResponse(message, code, null, success, extra)
    } catch (exception: JsonSyntaxException) {
        if (isDebug) exception.printStackTrace()
        return ErrorType.BackFormatError.buildResult(json = this, error = exception)
    } catch (exception: IllegalStateException) {
        if (isDebug) exception.printStackTrace()
        return ErrorType.BackFormatError.buildResult(
            json = this,
            error = IllegalArgumentException("返回数据不是JSON对象", exception),
        )
    } catch (exception: NumberFormatException) {
        if (isDebug) exception.printStackTrace()
        return ErrorType.BackFormatError.buildResult(json = this, error = exception)
    }

    // Only code 0 counts as success; the success field is read but not checked here.
    if (response.code == 0) {
        return try {
            val element = jsonObject.get("data")
            val data: T? = if (T::class.java == String::class.java) {
                when (element) {
                    null -> null
                    is JsonPrimitive -> element.asString as T
                    else -> element.toString() as T
                }
            } else if (T::class.java == List::class.java) {
                // For List targets the reified type keeps its element type, which T::class.java
                // would erase.
                xbaseGson.fromJson<Any?>(element, typeOf<T>().javaType) as T
            } else {
                xbaseGson.fromJson(element, T::class.java)
            }
            ErrorType.SUCCESS.buildResult(data, this, extra = response.extra)
        } catch (exception: JsonSyntaxException) {
            if (isDebug) exception.printStackTrace()
            ErrorType.ParseBackError.buildResult(json = this, error = exception, extra = response.extra)
        } catch (exception: IllegalStateException) {
            if (isDebug) exception.printStackTrace()
            ErrorType.ParseBackError.buildResult(
                json = this,
                error = IllegalArgumentException("data结构解析失败", exception),
                extra = response.extra,
            )
        }
    }

    // When the interceptor is enabled and the global fail interceptor returns a non-null
    // ErrorType, that type replaces the default service error.
    if (isInterceptor) {
        HttpConfig.failInterceptorCall?.invoke(response)?.let { type ->
            return type.buildResult(json = this, extra = response.extra)
        }
    }
    val code = response.code
    var message = "服务异常，请联系技术支持"
    // For code 10000 the generic support message is kept; every other code uses the server message
    // when one is present.
    if (response.code != 10000) {
        response.message?.let { message = it }
    }
    return ErrorType.BackServiceError(code, message).buildResult(json = this, extra = response.extra)
}

private fun applyChildResult(
    model: ScheduleModel,
    groupId: String,
    childItemId: String?,
    childPage: Int,
    isLoadMore: Boolean,
    result: XResult<*>,
) {
    // If the group or child id is not found, nothing is changed, but the counter below is still
    // decremented.
    model.taskData.get(groupId)?.firstOrNull { it.key.id == childItemId }?.let { childData ->
        val list = if (result.isSuccessful) {
            ((result as XResult.SUCCESS<*>).data as TaskItemListBean?)?.list
        } else {
            null
        }
        // State 3 marks failure, which also covers a SUCCESS whose data or list is null.
        childData.key.state = if (list == null) {
            // 二级解析结果无法使用时，标记为失败。
            3
        } else {
            childData.key.page = childPage
            // On load-more the new page is appended to the existing items; otherwise the page
            // replaces them.
            childData.data = if (isLoadMore) childData.data + list else list
            // Only the page just fetched is checked: 10 items give state 0 because more may
            // follow, and 7 or 0 items give state 1 because no pages remain.
            if (list.isNullOrEmpty() || list.size % 10 != 0) 1 else 0
        }
    }

    XLog.d("${model.count.get()}TaskChild 已更新子数据", LogTag.OTHER)
    // The request that brings count to zero posts taskIsInitState, with true for a first load and
    // false for load-more.
    if (model.count.addAndGet(-1) == 0) {
        model.taskIsInitState.postSuccess(!isLoadMore)
    }
}
