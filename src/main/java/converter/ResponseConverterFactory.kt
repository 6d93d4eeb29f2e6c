package converter

import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * 接口返回原文(String), 由调用方解析; 请求体为 RequestBody/MultipartBody 或标量
 */
class ResponseConverterFactory(private val type: Int) : Converter.Factory() {
    private val scalars = ScalarsConverterFactory.create()

    override fun responseBodyConverter(type: Type, annotations: Array<out Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? =
        scalars.responseBodyConverter(type, annotations, retrofit)

    override fun requestBodyConverter(
        type: Type, parameterAnnotations: Array<out Annotation>, methodAnnotations: Array<out Annotation>, retrofit: Retrofit
    ): Converter<*, RequestBody>? = scalars.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
}
