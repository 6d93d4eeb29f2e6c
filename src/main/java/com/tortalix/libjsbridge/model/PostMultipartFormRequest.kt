/*
 * Sends a multipart POST through WebModel and turns whatever the call returns into an XResult,
 * which it delivers by resuming the given continuation. A String reply is treated as a JSON
 * envelope whose code decides between success, an interceptor-supplied error and a service error.
 * A Retrofit Response is streamed either into memory, capped at 30 MiB, or into filePath. Each
 * branch returns right after resuming, so the continuation is not resumed twice; any other reply
 * type ends in a generic error at the bottom.
 */
package com.tortalix.libjsbridge.model

import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSyntaxException
import com.tortalix.libbase.base.state.ErrorType
import com.tortalix.libbase.base.state.XResult
import com.tortalix.libmmcpapi.api.HttpConfig
import com.tortalix.libmmcpapi.api.bean.XBaseResponse
import com.tortalix.libmmcpapi.api.util.isBigData
import com.tortalix.libmmcpapi.api.util.isMemoryOutBigData
import com.tortalix.libmmcpapi.api.util.libMMCPApiIsDebug
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel
import com.google.gson.JsonParser
import retrofit2.Response
import kotlinx.coroutines.CancellableContinuation
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.coroutines.resume

suspend fun IViewModel.postMultipartFormRequest(
	isInterceptor: Boolean, //是否拦截器拦截
	filePath: File? = null,//文件保存位置，传null则返回byte[]
	webModel: WebModel,
	body: MultipartBody,
	url: String,
	headers: Map<String, String>,
	result: CancellableContinuation<XResult>
) {
	// A thrown exception and a null result are both turned into errors here, so the when below
	// only sees a non-null call.
	val call = try {
		// removeSuffix drops a single trailing slash, so "a/b/" is sent as "a/b".
		webModel.postMultipartForm(body, url.removeSuffix("/"), headers, null)
	} catch (e: Exception) {
		if (isDebug()) {
			e.printStackTrace()
		}
		result.resume(ErrorType.HttpError().buildResult(throwable = e))
		return
	} ?: return result.resume(ErrorType.BackFormatError.buildResult(throwable = IllegalArgumentException("返回数据为空")))
	
	when (call) {
		is String -> {//定义返回String类型
			if (call.isBlank()) {
				result.resume(
					ErrorType.BackFormatError.buildResult(
						errorDetail = call,
						throwable = IllegalArgumentException("返回数据为空")
					)
				)
				return
			}
			// Because this check runs before isBigData, a string flagged by both becomes an error
			// rather than being passed through as big data.
			if (call.isMemoryOutBigData()) {
				result.resume(
					ErrorType.ERROR(message = "数据过大无法解析").buildResult(
						throwable = IllegalStateException("服务端返回数据过大！")
					)
				)
				return
			}
			if (call.isBigData()) {
				// Big text skips JSON parsing and is handed back raw in errorDetail, with an extra
				// flag telling the caller so.
				result.resume(
					ErrorType.SUCCESS.buildResult(
						errorDetail = call,
						extra = "{\"bigData\":true}"
					)
				)
				return
			}
			
			val jo: JsonObject
			val baseResponse: XBaseResponse
			try {
				jo = JsonParser.parseString(call).asJsonObject
				// Missing or non-primitive fields fall back to defaults: no code gives -1, so the
				// reply is never read as a success.
				baseResponse = XBaseResponse(
					code = (jo.get("code") as? JsonPrimitive)?.asInt ?: -1,
					message = (jo.get("message") as? JsonPrimitive)?.asString,
					data = null,
					success = (jo.get("success") as? JsonPrimitive)?.asBoolean ?: false,
					extra = (jo.get("extra") as? JsonPrimitive)?.asString,
				)
			} catch (e: JsonSyntaxException) {
				if (libMMCPApiIsDebug) {
					e.printStackTrace()
				}
				result.resume(
					ErrorType.BackFormatError.buildResult(
						errorDetail = call, throwable = e
					)
				)
				return
			} catch (e: IllegalStateException) {
				if (libMMCPApiIsDebug) {
					e.printStackTrace()
				}
				result.resume(
					ErrorType.BackFormatError.buildResult(
						errorDetail = call,
						throwable = IllegalArgumentException("返回数据不是JSON对象", e)
					)
				)
				return
			} catch (e: NumberFormatException) {
				if (libMMCPApiIsDebug) {
					e.printStackTrace()
				}
				result.resume(
					ErrorType.BackFormatError.buildResult(
						errorDetail = call, throwable = e
					)
				)
				return
			}
			
			if (baseResponse.code == 0) {
				result.resume(
					try {
						// A JSON null data counts as absent. A primitive becomes its string form,
						// so 5 becomes "5", and objects or arrays become their JSON text.
						val data = jo.get("data")?.takeIf { !it.isJsonNull }
						ErrorType.SUCCESS.buildResult(
							data = when (data) {
								null -> null
								is JsonPrimitive -> data.asString
								else -> data.toString()
							},
							errorDetail = call,
							extra = baseResponse.extra
						)
					} catch (e: JsonSyntaxException) {
						if (libMMCPApiIsDebug) {
							e.printStackTrace()
						}
						ErrorType.ParseBackError.buildResult(
							errorDetail = call, throwable = e, extra = baseResponse.extra
						)
					} catch (e: IllegalStateException) {
						if (libMMCPApiIsDebug) {
							e.printStackTrace()
						}
						ErrorType.ParseBackError.buildResult(
							errorDetail = call,
							throwable = IllegalArgumentException("data结构解析失败", e),
							extra = baseResponse.extra
						)
					}
				)
				return
			}
			
			if (isInterceptor) {
				// A null from the interceptor, or no interceptor at all, falls through to the
				// generic service error below.
				HttpConfig.failInterceptorCall?.invoke(baseResponse)?.let {
					result.resume(
						it.buildResult(
							errorDetail = call,
							extra = baseResponse.extra
						)
					)
					return
				}
			}
			result.resume(
				ErrorType.BackServiceError(
					code = baseResponse.code,
					message = if (baseResponse.code == 10000) {
						"服务异常，请联系技术支持"
					} else {
						baseResponse.message ?: "服务异常，请联系技术支持"
					}
				).buildResult(
					errorDetail = call,
					extra = baseResponse.extra
				)
			)
			return
		}
		is Response<*> -> {
			val res = call.raw()
			// Retrofit leaves body() null for non-2xx replies, so errorBody is read to still drain
			// and close the stream.
			val responseBody = call.body() ?: call.errorBody()
			if (responseBody is ResponseBody) {
				try {
					val inputStream = responseBody.byteStream()
					val buffer = ByteArray(8 * 1024)
					if (filePath == null) {
						// 30 * 1024L * 1024 is 31,457,280 bytes. contentLength is -1 when the
						// length is unknown, so this pre-check then passes and the running total
						// in the loop enforces the same cap.
						if (responseBody.contentLength() > 30 * 1024L * 1024) {
							result.resume(
								ErrorType.ERROR().buildResult(
									throwable = IllegalStateException("字节流过大")
								)
							)
						} else {
							val byteArrayOutputStream = ByteArrayOutputStream()
							var size: Int
							var totalSize = 0L
							
							while (true){
								size = inputStream.read(buffer)
								if (size == -1) {
									break
								}
								totalSize += size.toLong()
								if (totalSize > 30 * 1024L * 1024) {
									result.resume(
										ErrorType.ERROR().buildResult(
											throwable = IllegalStateException("字节流过大")
										)
									)
									// Returning here still runs the finally block, so the body is
									// closed.
									return
								}
								byteArrayOutputStream.write(buffer, 0, size)
							}
							result.resume(
								if (res.isSuccessful) {
									ErrorType.SUCCESS.buildResult(data = byteArrayOutputStream.toByteArray())
								} else {
									// The HTTP reason phrase can be empty, which HTTP/2 commonly
									// does, hence the fallback text.
									val msg = res.message.takeIf { it.isNotEmpty() }
										?: "服务数据返回异常"
									ErrorType.BackServiceError(
										code = res.code,
										message = msg
									).buildResult()
								}
							)
						}
					}else{
						// The file path branch has no size cap; the whole body is written to disk
						// before the status is checked.
						filePath.parentFile?.mkdirs()
						FileOutputStream(filePath).use { fileOutputStream ->
							while (true) {
								val size = inputStream.read(buffer)
								if (size == -1) {
									break
								}
								fileOutputStream.write(buffer, 0, size)
							}
						}
						
						result.resume(
							if (res.isSuccessful) {
								ErrorType.SUCCESS.buildResult(data = filePath)
							} else {
								// On a non-success status, the file holding the error body is
								// removed before the error is reported.
								filePath.delete()
								val msg = res.message.takeIf { it.isNotEmpty() }
									?: "服务数据返回异常"
								ErrorType.BackServiceError(
									code = res.code,
									message = msg
								).buildResult()
							}
						)
					}
				} catch (e: Exception) {
					if (isDebug()) {
						e.printStackTrace()
					}
					result.resume(
						ErrorType.BackFormatError.buildResult(
							throwable = e,
						)
					)
				} finally {
					responseBody.close()
				}
				return
			}
		}
	}
	// Reached when call is neither a String nor a Response, or when a Response carries no
	// ResponseBody.
	result.resume(
		ErrorType.ERROR().buildResult(
			throwable = IllegalArgumentException("定义返回数据类型不支持")
		)
	)
}
