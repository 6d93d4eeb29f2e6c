/*
 * Loads the app tab list and always tries to turn the outcome into a list of tabs posted to
 * tabListState. requestAppTabList accepts either a raw string or a Retrofit response from the
 * repository. readResponse reads a response body into memory or into a file, and parseBackString
 * parses the text's common JSON envelope and its data into an XResult. buildTabList turns any
 * result into tabs, falling back to default tabs and then appending tabs from
 * newCloudAppListState. A null repository return is the only handled path that posts nothing.
 */
package com.tortalix.mmcp.module.home.model

import com.google.gson.JsonParser
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libbase.base.state.isSuccessful
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.util.xbaseGson
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.tortalix.libmmcpcommon.bean.AppTabList
import com.tortalix.libmmcpcommon.bean.TabApp
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.reflect.javaType
import kotlin.reflect.typeOf

/**
 * Every failure handled here becomes an error XResult, which buildTabList still converts into
 * default tabs, so the UI gets a list even when the request fails.
 */
internal suspend fun MainViewModel.requestAppTabList(
    vm: IViewModel, isInterceptor: Boolean, file: File?) {
    // A null return from the repository ends the request without posting any state.
    val responseBody = try {
        repository.appTabList()
    } catch (e: Exception) {
        if (vm.isDebug()) e.printStackTrace()
        val result = ErrorType.HttpError().buildResult(error = e)
        tabListState.postSuccess(buildTabList(result))
        return
    } ?: return
    val result = when {
        responseBody is String -> {
            parseBackString(responseBody, isInterceptor)
        }
        // A null body is still accepted here, so readResponse can report it as a BackServiceError
        // carrying the HTTP code.
        responseBody is Response<*> && (responseBody.body() == null || responseBody.body() is ResponseBody) -> {
            try {
                // use closes the body once reading finishes or throws.
                val readResult = (responseBody.body() as? ResponseBody).use { readResponse(responseBody, it, file) }
                // Data is a ByteArray when file is null and a File otherwise; error results from
                // readResponse pass through unparsed.
                val parsedResult = when (val data = (readResult as? XResult.SUCCESS<*>)?.data) {
                    is ByteArray -> parseBackString(String(data, Charsets.UTF_8), isInterceptor)
                    is File -> parseBackString(data.readText(Charsets.UTF_8), isInterceptor)
                    else -> readResult
                }
                // Posts and returns here so the shared post after the when does not run a second
                // time.
                tabListState.postSuccess(buildTabList(parsedResult))
                return
            } catch (e: Exception) {
                if (vm.isDebug()) e.printStackTrace()
                // Any exception while reading, including I/O and file errors, is reported as a
                // format error.
                ErrorType.BackFormatError.buildResult(error = e)
            }
        }
        else -> {
            ErrorType.ERROR().buildResult(error= IllegalArgumentException("定义返回数据类型不支持"))
        }
    }
    tabListState.postSuccess(buildTabList(result))
}

@OptIn(ExperimentalStdlibApi::class)
private fun MainViewModel.parseBackString(
    backString: String, isInterceptor: Boolean): XResult<*> {
    // The checks run in order: too large to parse fails, while merely big data succeeds with null
    // data and a bigData extra, which buildTabList shows as the default tabs.
    if (backString.isBlank()) {
        return ErrorType.BackFormatError.buildResult(dataStr = backString,
            error= IllegalArgumentException("返回数据为空"))
    } else if (isMemoryOutBigData(backString)) {
        return ErrorType.ERROR(message = "数据过大无法解析").buildResult(
            error = IllegalStateException("服务端返回数据过大！"))
    } else if (isBigData(backString)) {
        val extra = "{\"bigData\":true}"
        return ErrorType.SUCCESS.buildResult(null, dataStr = backString, extra = extra)
    }
    //先解析出最外层接口通用返回结构
    var baseCode: Int = -1
    var baseMsg: String? = null
    var baseSuccess: Boolean = false
    var baseExtra: String? = null
    val isDebug = libMMCPApiIsDebug
    val jsonObj: JsonObject
    val base: XBaseResponse
    try {
        //尝试解析出通用返回结构
        jsonObj = JsonParser.parseString(backString).asJsonObject
        //code
        val codeElement = jsonObj.get("code")
        // A non-numeric code string makes asInt throw NumberFormatException, handled below.
        if (codeElement?.isJsonPrimitive == true) baseCode = codeElement.asInt
        //message
        val msgElement = jsonObj.get("message")
        if (msgElement?.isJsonPrimitive == true) baseMsg = msgElement.asString
        //success
        val successElement = jsonObj.get("success")
        if (successElement?.isJsonPrimitive == true) baseSuccess = successElement.asBoolean
        //extra
        val extraElement = jsonObj.get("extra")
        if (extraElement?.isJsonPrimitive == true) baseExtra = extraElement.asString
        //返回数据封装对象
        base = XBaseResponse(baseMsg, baseCode, null, baseSuccess, baseExtra)
    } catch (e: JsonParseException) {
        if (isDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(dataStr = backString, error = e)
    } catch (e: IllegalStateException) {
        if (isDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(dataStr = backString,
            error= IllegalArgumentException("返回数据不是JSON对象", e))
    } catch (e: NumberFormatException) {
        if (isDebug) e.printStackTrace()
        return ErrorType.BackFormatError.buildResult(dataStr = backString, error = e)
    }
    // Only code 0 means success; the parsed success flag plays no part in this decision.
    if (base.code == 0) {
        try {
            //data
            val dataElement = jsonObj.get("data")
            // These type checks pick how data becomes an AppTabList: as raw text, through its full
            // generic type, or by class with xbaseGson.
            val successValue = if(AppTabList::class.java == String::class.java) {
                if(dataElement == null) null
                else if(dataElement is JsonPrimitive) dataElement.asString as AppTabList
                else "${dataElement}" as AppTabList
            } else if(AppTabList::class.java == List::class.java) {
                xbaseGson.fromJson<Any>(dataElement, typeOf<AppTabList>().javaType) as AppTabList
            } else {
                // A missing data field yields null, giving a success result that buildTabList
                // treats as having no tabs.
                xbaseGson.fromJson(dataElement, AppTabList::class.java)
            }
            return ErrorType.SUCCESS.buildResult(successValue, dataStr = backString,
                extra = base.extra)
        } catch (e: JsonParseException) {
            if (isDebug) e.printStackTrace()
            return ErrorType.ParseBackError.buildResult(dataStr = backString, error = e,
                extra = base.extra)
        } catch (e: IllegalStateException) {
            if (isDebug) e.printStackTrace()
            return ErrorType.ParseBackError.buildResult(dataStr = backString,
                error= IllegalArgumentException("data结构解析失败", e), extra = base.extra)
        }
    } else {
        // With isInterceptor set, HttpConfig.failInterceptorCall may supply its own error type; a
        // null callback or a null return falls through to the default error.
        if (isInterceptor) {
            val failError = HttpConfig.failInterceptorCall?.invoke(base)
            if (failError != null) return failError.buildResult(dataStr = backString, extra = base.extra)
        }
        // Code 10000 always shows the generic message; other codes use the server message, or the
        // generic one when it is null.
        val errorType = ErrorType.BackServiceError(
            base.code,
            if (base.code == 10000) "服务异常，请联系技术支持" else base.message ?: "服务异常，请联系技术支持")
        return errorType.buildResult(dataStr = backString, extra = base.extra)
    }
}

/**
 * Copies the body in 8 KB chunks, either into memory with a 30 MB cap or into the given file with
 * no cap, and then checks the HTTP status.
 */
private fun MainViewModel.readResponse(response: Response<*>, respBody: ResponseBody?, file: File?)
        :  XResult<*> {
    val responseBody = respBody ?: return ErrorType.BackServiceError(code = response.code(), "响应体为空")
        .buildResult()
    val input = responseBody.byteStream()
    val readBuf = ByteArray(8 * 1024)// 8k buffer
    if (file == null) {//字节流
        val maxByteSize = 30 * 1024 * 1024L//30M
        // contentLength is -1 when unknown, so this early check passes and the running total below
        // enforces the cap of 31,457,280 bytes.
        if (responseBody.contentLength() > maxByteSize) {//直接推断
            return ErrorType.ERROR().buildResult(error=IllegalStateException("字节流过大"))
        }
        val baos = ByteArrayOutputStream()// 字节流 写出流
        var totalReadSize = 0L // 总计读取的 字节大小
        while (true) {//边读边写入字节流
            val count = input.read(readBuf)//读取到缓冲区
            if (count == -1) {//-1表示读取结束
                break
            }
            totalReadSize += count //累计读取长度
            //累计字节长度超出最大阀值
            if (totalReadSize > maxByteSize) {
                return ErrorType.ERROR().buildResult(error = IllegalStateException("字节流过大"))
            }
            baos.write(readBuf, /*off*/ 0, /*len*/ count)//将缓冲区写出
        }
        // The body is read fully even for an HTTP error, and only the status decides the result.
        return if(response.isSuccessful) {
            ErrorType.SUCCESS.buildResult(baos.toByteArray())
        } else {
            errorResult(response)
        }
    } else {
        // Parent directories are created so FileOutputStream can open a file in a new folder.
        file.parentFile?.mkdirs()
        val fs = FileOutputStream(file) // 文件 写出流
        fs.use { bos ->
            while (true) {//边读边写入文件
                val count = input.read(readBuf)//读取到缓冲区
                if (count == -1) {//-1表示读取结束
                    break
                }
                bos.write(readBuf, /*off*/ 0, /*len*/ count)//将缓冲区写出
            }
            // 下载完成
        }
        return if(response.isSuccessful) {
            ErrorType.SUCCESS.buildResult(file)
        } else {
            // On HTTP failure the partly useful download is deleted, so no error body is left in
            // the file.
            file.delete()
            errorResult(response)
        }
    }
}

/**
 * Builds a BackServiceError from the HTTP code, replacing an empty status message with a generic
 * one.
 */
private fun errorResult(response: Response<*>): XResult<*> {
    val resMessage = if(response.message().isEmpty()) "服务数据返回异常" else response.message()
    return ErrorType.BackServiceError(response.code(),
        resMessage).buildResult()
}

/**
 * A failed result, a null AppTabList or an empty appTabs list all lead to the default tabs.
 */
private fun MainViewModel.buildTabList(result: XResult<*>): ArrayList<TabApp> {
    val tabList = ArrayList<TabApp>()
    var tabs: List<TabApp>? = null
    if (result.isSuccessful) {
        tabs = ((result as XResult.SUCCESS<*>).data as AppTabList?)?.appTabs
    }
    if ((tabs?.size ?: 0) > 0) {
        tabList.addAll(tabs ?: emptyList())
    } else {
        //默认显示的Tab页
        addDefaultTabs(tabList)
    }
    //支持通过我的 -- 云应用添加Tab在此展示
    newCloudAppListState.successValue?.appTabs?.let {
        tabList.addAll(it)
    }
    return tabList
}

/**
 * Adds tabs in a fixed order: home, schedule, workbench, contacts, my.
 */
private fun MainViewModel.addDefaultTabs(list: ArrayList<TabApp>) {
    val translateUtil = TranslateUtil
    list.add(TabApp(translateUtil.translate("首页"), "APP-Tab-home"))
    // Schedule and contact tabs are hidden only when their flag is explicitly false; a missing
    // work info or flag leaves them shown.
    val hasScheduleTab = repository.getWorkInfo()?.data?.properties?.tabConfig?.enableSchedule
    if(hasScheduleTab != false) {
        list.add(TabApp(translateUtil.translate("日程"), "APP-Tab-schedule"))
    }
    list.add(TabApp(translateUtil.translate("工作台"), "APP-Tab-workbench"))
    val hasBookTab = repository.getWorkInfo()?.data?.properties?.tabConfig?.enableContact
    if(hasBookTab != false){
        list.add(TabApp(translateUtil.translate("通讯录"), "APP-Tab-book"))
    }
    list.add(TabApp(translateUtil.translate("我的"), "APP-Tab-my"))
}
