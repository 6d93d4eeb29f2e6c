/*
 * Loads one page of items for a child task type and stores them with a paging state in the
 * matching `taskData` entry. When `currentGroupId` is `"-1"` the request goes to `getMemorandum`;
 * otherwise it goes to `getToDoList`. The raw JSON reply is checked for blank, oversized and
 * big-data cases, then parsed into an `XResult`. Both the exception path and the normal path
 * update the entry and decrement the shared `count`. Whichever call brings `count` to zero posts
 * `!isLoadMore` to `taskIsInitState`, so every started request must reach one of these two
 * decrements.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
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

internal suspend fun ScheduleModel.requestTaskChild(viewModel: IViewModel, isInterceptor: Boolean, filePath: File, date: String, bean: TaskListBean, page: Int, groupId: String, isLoadMore: Boolean, childBean: TaskListBean, childPage: Int){
    val json: String? = try {
        val backMessage = if (currentGroupId != "-1") {
            repository.getToDoList(
                calenderRequest().plus("date" to date).plus("taskTypeId" to bean.id)
                    .plus(
                        "paging" to com.google.gson.JsonObject().also {
                            it.addProperty("index", page)
                            // Page size is 10, which is what the `% 10 == 0` full-page check
                            // further down relies on.
                            it.addProperty("size", 10)
                        }
                    ).toJson()
            )
        } else {
            repository.getMemorandum(
                accountRequest().plus(
                    mapOf(
                        "empId" to repository.workInfo?.data?.employee?.empId,
                        "memoDate" to date,
                        "memoTypeId" to bean.id,
                        "paging" to com.google.gson.JsonObject().also {
                            it.addProperty("index", page)
                            it.addProperty("size", 10)
                        }
                    )
                ).toJson()
            )
        }
        backMessage
    } catch (e: Exception) {
        if (viewModel.isDebug) e.printStackTrace()
        val result: XResult<TaskItemListBean> = ErrorType.HttpError().buildResult(msg = e)
        // On a request exception the same entry update runs with an `HttpError` result, then
        // `count` is decremented here.
        taskData[groupId]?.find { it.key.id == childBean.id }?.apply {
            // state: 0 or 1 after a successful load depending on whether a full page came back, 3 on failure
            key.state = (if (result.isSuccessful) (result as XResult.SUCCESS<TaskItemListBean>).data?.list else null)?.let { list ->
                key.page = childPage
                data = if (isLoadMore) data + list else list
                if (list.isNotEmpty() && list.size % 10 == 0) 0 else 1
            } ?: 3
        }
        XLog.d("${count.get()}TaskChild 已更新子数据", LogTag.OTHER)
        if (count.addAndGet(-1)==0)taskIsInitState.postSuccess(!isLoadMore)
        null
    }
    // A null `json` means the catch block already updated the entry and decremented `count`, so
    // returning here prevents a second decrement.
    if (json == null) return
    val result: XResult<TaskItemListBean> = run parse@{
        if (json.isBlank()) {
            return@parse ErrorType.BackFormatError.buildResult(json = json, msg = IllegalArgumentException("返回数据为空"))
        }
        if (isMemoryOutBigData(json)) {
            return@parse ErrorType.ERROR(message = "数据过大无法解析").buildResult(msg = IllegalStateException("服务端返回数据过大！"))
        }
        // Big-data replies become a success with null data, so the entry update below finds no
        // list and sets state 3.
        if (isBigData(json)) {
            return@parse ErrorType.SUCCESS.buildResult(null, json, extra = "{\"bigData\":true}")
        }
        val isDebug = libMMCPApiIsDebug
        val jsonObject: JsonObject
        val response: XBaseResponse
        try {
            jsonObject = JsonParser.parseString(json).asJsonObject
            // A missing or non-primitive `code` becomes -1, which is not 0, so such replies take
            // the service-error branch.
            val code = jsonObject.get("code")?.takeIf { it is JsonPrimitive }?.asInt ?: -1
            val message = jsonObject.get("message")?.takeIf { it is JsonPrimitive }?.asString
            val success = jsonObject.get("success")?.takeIf { it is JsonPrimitive }?.asBoolean ?: false
            val extra = jsonObject.get("extra")?.takeIf { it is JsonPrimitive }?.asString
            response = XBaseResponse(message, code, null, success, extra)
        } catch (e: JsonParseException) {
            if (isDebug) e.printStackTrace()
            return@parse ErrorType.BackFormatError.buildResult(json = json, msg = e)
        } catch (e: IllegalStateException) {
            if (isDebug) e.printStackTrace()
            return@parse ErrorType.BackFormatError.buildResult(json = json, msg = IllegalArgumentException("返回数据不是JSON对象", e))
        } catch (e: NumberFormatException) {
            if (isDebug) e.printStackTrace()
            return@parse ErrorType.BackFormatError.buildResult(json = json, msg = e)
        }
        if (response.code == 0) {
            try {
                val element = jsonObject.get("data")
                val data: TaskItemListBean? = if (TaskItemListBean::class.java == String::class.java) {
                    if (element == null) {
                        null
                    } else if (element is JsonPrimitive) {
                        element.asString as TaskItemListBean
                    } else {
                        element.toString() as TaskItemListBean
                    }
                } else if (TaskItemListBean::class.java == List::class.java) {
                    xbaseGson.fromJson<TaskItemListBean>(element, typeOf<TaskItemListBean>().javaType) as TaskItemListBean
                } else {
                    // Gson maps the `data` element onto `TaskItemListBean`; if `data` is absent,
                    // the element is null and the result carries null data.
                    xbaseGson.fromJson(element, TaskItemListBean::class.java)
                }
                ErrorType.SUCCESS.buildResult(data, json, extra = response.extra)
            } catch (e: JsonParseException) {
                if (isDebug) e.printStackTrace()
                ErrorType.ParseBackError.buildResult(json = json, msg = e, extra = response.extra)
            } catch (e: IllegalStateException) {
                if (isDebug) e.printStackTrace()
                ErrorType.ParseBackError.buildResult(json = json, msg = IllegalArgumentException("data结构解析失败", e), extra = response.extra)
            }
        } else {
            // When interception is on, a non-null `ErrorType` from
            // `HttpConfig.failInterceptorCall` replaces the default service error for this
            // response.
            if (isInterceptor) {
                val type = HttpConfig.failInterceptorCall?.invoke(response)
                if (type != null) {
                    return@parse type.buildResult(json = json, extra = response.extra)
                }
            }
            val code = response.code
            // Code 10000 always gets the fixed fallback message, even if the server sent one.
            // Other codes use the server message, falling back to the fixed text only when it is
            // null.
            val message = if (response.code != 10000) response.message ?: "服务异常，请联系技术支持" else "服务异常，请联系技术支持"
            ErrorType.BackServiceError(code, message).buildResult(json = json, extra = response.extra)
        }
    }
    // Only the entry under `groupId` whose key id equals `childBean.id` changes. If none matches,
    // nothing is stored, but `count` is still decremented below.
    taskData[groupId]?.find { it.key.id == childBean.id }?.apply {
        key.state = (if (result.isSuccessful) (result as XResult.SUCCESS<TaskItemListBean>).data?.list else null)?.let { list ->
            key.page = childPage
            data = if (isLoadMore) data + list else list
            // Worked examples: 10 items gives 0, so another page may exist; 7 items gives 1; an
            // empty list gives 1. A failure or null data falls through to 3. On load more, the
            // items are appended; otherwise they replace the old list.
            if (list.isNotEmpty() && list.size % 10 == 0) 0 else 1
        } ?: 3
    }
    XLog.d("${count.get()}TaskChild 已更新子数据", LogTag.OTHER)
    // `addAndGet(-1)` is atomic, so among concurrent child requests only the one that reaches zero
    // posts the state.
    if (count.addAndGet(-1)==0)taskIsInitState.postSuccess(!isLoadMore)
}
