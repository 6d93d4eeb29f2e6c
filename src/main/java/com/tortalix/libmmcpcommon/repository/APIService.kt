/*
 * Declares the backend's HTTP endpoints as a Retrofit service, with one method per request and
 * relative paths resolved against the base URL the Retrofit instance is built with. Most methods
 * are suspend functions that take a JSON or multipart body built by the caller and return the raw
 * response body as a String, so parsing is left to the caller. On those methods a non-2xx status
 * is thrown as an HttpException instead of being returned. A few methods return Call or Response
 * instead, which lets the caller control execution or read the status. Headers such as
 * CHANGE_BASE_URL, uploadFile, download, noLog and refreshToken are only attached to requests
 * here.
 */
package com.tortalix.libmmcpcommon.repository

import androidx.annotation.Keep
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

@Keep
@JvmSuppressWildcards
interface APIService {

    @POST("app/plat/basic/api/v2/account/role/tab/list")
    suspend fun appTabList(): String


    /**
     * As with the other CA methods, the caller serialises the JSON into the RequestBody, and this
     * method only fixes the path and the POST verb.
     */
    @POST("auth/api/v1/ca/auth/qr_code/query")
    suspend fun caCodeQuery(@Body jsonToRequestBody: RequestBody): String

    /**
     * This uses the same path as calogin2Result, so both methods reach one server endpoint with
     * whatever body the caller supplies.
     */
    @POST("auth/api/v1/ca/auth/shield_sign/query")
    suspend fun caCodeLogin(@Body jsonToRequestBody: RequestBody): String

    @POST("plat/basic/api/v1/ca/id_card/user/query")
    suspend fun caMSSPIdQuery(@Body jsonToRequestBody: RequestBody): String

    @POST("plat/basic/api/v1/ca/msspid/authcode/query")
    suspend fun caAuthCodeQuery(@Body jsonToRequestBody: RequestBody): String

    /**
     * There is no body parameter, so the POST goes out empty.
     */
    @POST("plat/basic/api/v1/ca/patient/channel/query")
    suspend fun getCaChannel(): String


    @POST("plat/basic/api/v1/ca/patient/sdk_signature/query")
    suspend fun caPatientSign(@Body jsonToRequestBody: RequestBody): String


    @POST("plat/basic/api/v1/ca/doctor/oauth/getOauthStatus/query")
    suspend fun calogin2(@Body jsonToRequestBody: RequestBody): String

    /**
     * The path is identical to caCodeLogin's, so at the HTTP level the two calls differ only by
     * their bodies.
     */
    @POST("auth/api/v1/ca/auth/shield_sign/query")
    suspend fun calogin2Result(@Body jsonToRequestBody: RequestBody): String

    /**
     * 根据医院编码查询接口地址信息[短]
     */
    @POST("plat/basic/api/v1/hosp/interface/query")
    suspend fun hospQuery(): String


    /**
     * 根据医院编码查询接口地址信息[长]
     */
    @POST
    suspend fun allPathPost(
        @Url path: String,
        @Body jsonRequest: RequestBody,
        @HeaderMap headers: Map<String, Any?>
    ): String

    /**
     * 根据医院编码查询接口地址信息[长]
     */
    @GET
    suspend fun allPathGet(
        @Url path: String,
        @HeaderMap headers: Map<String, Any?>
    ): String

    /**
     * 根据医院编码查询接口地址信息[长]
     */
    @POST
    suspend fun allPathPost(
        @Url path: String,
        @HeaderMap headers: Map<String, Any?>
    ): String

    /**
     * 登录接口
     * @param jsonRequest
     */
    @POST("auth/api/v1/login")
    suspend fun login(@Body jsonRequest: RequestBody): String

    /**
     * 登录接口
     * @param jsonRequest
     */
    @POST("auth/api/v1/login")
    suspend fun login(@Body jsonRequest: RequestBody, @Header("X-VERIFY-CODE") verifyCode: String): String

    /**
     * pad登录
     */
    @POST("auth/api/v1/pad/login")
    suspend fun loginPad(@Body jsonRequest: RequestBody): String

    /**
     * 企业微信登录
     */
    @POST("auth/api/v1/qywx/login")
    suspend fun loginByQywx(@Body jsonRequest: RequestBody): String

    // 移动端云访网关登录
    @POST("auth/api/v1/mycloud/login")
    suspend fun loginForMobile(
        @Header("CHANGE_BASE_URL") baseUrl: String,
        @Body jsonToRequestBody: RequestBody
    ): String
    /**
     * 退出登录
     * @param body
     */
    @POST("auth/api/v1/logout")
    suspend fun exitUseApp(@Body body: RequestBody): String

    /**
     * 消息未读
     */
    @POST("app/plat/basic/api/v1/message/query/by_emp_id")
    suspend fun unReadMessageList(@Body body: RequestBody): String

    /**
     * 重置密码
     * @param jsonRequest
     */
    @POST("auth/api/v1/password/reset")
    suspend fun resetPwd(
        @Body jsonRequest: RequestBody,
        @Header("X-VERIFY-CODE") verifyCode: String
    ): String

    /**
     * Unlike resetPwd, this goes to the app/plat path and attaches no X-VERIFY-CODE header, so it
     * sends only the body.
     */
    @POST("app/plat/basic/api/v1/account/password/update/by_id")
    suspend fun resetPwdNew(@Body jsonToRequestBody: RequestBody): String

    /**
     * This sends the body alone, with no verification header, while resetPwd on the auth path
     * requires one.
     */
    @POST("auth/api/v1/password/change")
    suspend fun refreshPwd(
        @Body jsonToRequestBody: RequestBody
    ): String
    /**
     * 云课堂 切换身份；切换科室(全院信息配置业务需要)
     */
    @POST("app/plat/basic/api/v1/account/emp/switch")
    suspend fun switchCampus(@Body body: RequestBody): String

    @POST("app/plat/basic/api/v1/emp/profile/detail")
    suspend fun getEmpProfileDetail(@Body jsonToRequestBody: RequestBody): String

    /**
     * 云广场获取初始化配置项
     */
    @GET("app/plat/basic/api/v1/application/init/config")
    suspend fun getInitConfig(): String

    @POST("app/plat/basic/api/v1/qrcode/query/by_text")
    suspend fun scanText(@Body body: RequestBody): String


    /**
     * 移动端更换员工
     * @param jsonToRequestBody
     */
    @POST("app/plat/basic/api/v1/account/emp/switch_by_emp_no")
    suspend fun switchEmpNo(
        @Body jsonToRequestBody: RequestBody
    ): String


    /**
     * 根据业务场景获取跳转app
     * @param body
     */
    @POST("app/plat/basic/api/v1/application/top/query/by_acc_id")
    suspend fun getUseApp(@Body body: RequestBody): String

    /**
     * 保存首页常用应用（按顺序）
     * @param body
     */
    @POST("app/plat/basic/api/v1/application/top/save")
    suspend fun saveUseApp(@Body body: RequestBody): String


    /**
     * 根据账号表id获取app列表
     * @param body
     */
    @POST("app/plat/basic/api/v2/account/role/permission/list")
    suspend fun getAppList(@Body body: RequestBody): String

    /**
     * 获取图形验证码
     * @param jsonRequest
     */
    @POST("push/api/v1/verify_code/send")
    suspend fun getVerifyCode(@Body jsonRequest: RequestBody): String

    /**
     * 检验视图验证码
     * @param jsonRequest
     */
    @POST("push/api/v1/verify_code/check")
    suspend fun checkVerifyCode(@Body jsonRequest: RequestBody): String

    /** 注册*/
    @POST("auth/api/v1/client/new/regist")
    suspend fun registerNew(
        @Body body: RequestBody,
        @Header("X-VERIFY-CODE") verifyCode: String
    ): String


    @POST("app/plat/basic/api/v1/cloud/bind/save")
    suspend fun bindCloudUser(
        @Body jsonToRequestBody: RequestBody
    ): String

    /**
     * The registration code uses its own verify_code/register/send path, separate from the one
     * behind getVerifyCode.
     */
    @POST("push/api/v1/verify_code/register/send")
    suspend fun cloudRegisterVerifyCode(
        @Body jsonToRequestBody: RequestBody
    ): String

    /**
     * The CHANGE_BASE_URL value is sent only as a request header. Retrofit still builds the URL
     * from the configured base URL plus this relative path.
     */
    @POST("app/plat/basic/api/v2/cloud/account/role/permission/list")
    suspend fun cloudAppList(
        @Header("CHANGE_BASE_URL") baseUrl: String,
        @Body jsonToRequestBody: RequestBody
    ): String


    /** 绑定极光reg*/
    @POST("push/api/v1/message_push/provider/jiGuangPushV3ForPhone/init")
    suspend fun bindJGRegistrationId(@Body body: RequestBody): String

    /**
     * The Umeng and websocket registrations each post to their own provider init path, with a body
     * the caller builds.
     */
    @POST("push/api/v1/message_push/provider/umengProvider/init")
    suspend fun bindYMDeviceToken(@Body body: RequestBody): String

    @POST("push/api/v1/message_push/provider/websocketPush/init")
    suspend fun bindWebsocketPush(@Body body: RequestBody): String

    /**
     * Save and stop take the CHANGE_BASE_URL header as their first argument, while
     * getMeetingConfig below posts under the integration path without it.
     */
    @POST("aimy/api/v1/meeting/save")
    suspend fun saveMeeting(
        @Header("CHANGE_BASE_URL") baseUrl: String,
        @Body jsonToRequestBody: RequestBody
    ): String

    /**
     * Fetching the meeting configuration sends only a body, with no CHANGE_BASE_URL header.
     */
    @POST("integration/plat/basic/api/v1/meeting/get")
    suspend fun getMeetingConfig(@Body body: RequestBody): String

    @POST("aimy/api/v1/meeting/stop")
    suspend fun stopMeeting(
        @Header("CHANGE_BASE_URL") baseUrl: String,
        @Body jsonToRequestBody: RequestBody
    ): String

    @Headers("uploadFile:true")
    @POST("aimy/api/speech/audio/recognition")
    suspend fun aiSpeechRecognizeOffline(
        @Body jsonToRequestBody: MultipartBody
    ): String

    /**
     * This upload uses the same pattern as the audio recognition call: the fixed uploadFile header
     * plus a MultipartBody that the caller assembles.
     */
    @Headers("uploadFile:true")
    @POST("aimy/api/v1/nurse-collect/detail/voice/save")
    suspend fun voiceSave(
        @Body jsonToRequestBody: MultipartBody
    ): String

    @POST("aimy/api/v1/nurse-collect/delete")
    suspend fun vitalDelete(
        @Body jsonToRequestBody: RequestBody
    ): String

    /**
     * This is the text counterpart of the offline audio call and sends a plain JSON RequestBody
     * instead of multipart.
     */
    @POST("aimy/api/speech/text/recognition")
    suspend fun speechRecognize(
        @Body jsonToRequestBody: RequestBody
    ): String

    /**
     * 人脸登录
     * @param jsonToRequestBody
     */
    @POST("plat/basic/api/v1/user/face/check")
    suspend fun faceLogin(@Body jsonToRequestBody: RequestBody): String

    @POST("plat/basic/api/v1/visit/log/burying_point/add")
    suspend fun visitLog(
        @Body jsonToRequestBody: RequestBody
    ): String

    @POST("app/plat/basic/api/v1/contact/search")
    suspend fun addressList(@Body body: RequestBody): String

    /**
     * 人脸注销
     * @param jsonToRequestBody
     */
    @POST("plat/basic/api/v1/face/delete")
    suspend fun deleteFace(@Body jsonToRequestBody: RequestBody): String

    /**
     * 注册人脸
     * @param jsonToRequestBody
     */
    @POST("plat/basic/api/v1/face/register")
    suspend fun registerFace(@Body jsonToRequestBody: RequestBody): String

    /**
     * 获取人脸登录列表
     */
    @POST("plat/basic/api/v1/user/face/list")
    suspend fun getFaceList(): String

    /**
     * 修改更换岗位配置
     * @param jsonToRequestBody
     */
    @POST("app/plat/basic/api/v1/emp/change/apply")
    suspend fun createEmpChangeApply(
        @Body jsonToRequestBody: RequestBody
    ): String

    @POST("app/plat/basic/api/v1/task/schedule/query/by_emp_id")
    suspend fun getScheduleFromDate(@Body body: RequestBody): String

    /**
     * 云广场获取带跳转的数据
     */
    @POST("app/plat/basic/api/v1/activity/pop_up_notification")
    suspend fun getHomeActivityShow(
        @Body jsonToRequestBody: RequestBody
    ): String


    /**
     * 云广场 更新员工头像
     */
    @Headers("uploadFile:true")
    @POST("app/plat/basic/api/v1/emp/profile/photo/update")
    suspend fun updateEmpProfilePhoto(
        @Body jsonToRequestBody: MultipartBody
    ): String

    /**
     * 将事件上传服务器
     */
    @POST("integration/plat/basic/api/v1/meeting/fire/event")
    suspend fun uploadEvent(@Body body: RequestBody): String

    /**
     * Paging parameters travel in the body, and getMemorandumDetail below fetches a single memo by
     * id from the body.
     */
    @POST("app/plat/basic/api/v1/memo/page_query")
    suspend fun getMemorandum(@Body body: RequestBody): String

    @POST("app/plat/basic/api/v1/memo/query_by_id")
    suspend fun getMemorandumDetail(@Body body: RequestBody): String

    @POST("integration/plat/basic/api/v1/meeting/compere/update")
    suspend fun updateCompere(@Body body: RequestBody): String

    /** 获取工作统计*/
    @POST("app/plat/basic/api/v1/account/emp/work_info")
    suspend fun getBaseInfo(@HeaderMap headers: Map<String, Any>): String

    /** 保存备忘录*/
    @POST("app/plat/basic/api/v1/memo/save")
    suspend fun saveMemorandum(@Body body: RequestBody): String

    /** 获取任务配置列表*/
    @POST("app/plat/basic/api/v1/task/group_type/list")
    suspend fun getTaskFrame(@Body body: RequestBody): String

    /** 获取待办列表*/
    @POST("app/plat/basic/api/v1/task/group/todo/query/by_emp_id")
    suspend fun getToDoList(@Body body: RequestBody): String

    @POST("app/plat/basic/api/v1/task/group_type/count")
    suspend fun getTaskCount(@Body body: RequestBody): String

    /** 保存/更新任务配置*/
    @POST("app/plat/basic/api/v1/account/task_group/config/save")
    suspend fun saveTaskConfig(@Body body: RequestBody): String

    /**
     * 错误日志&访问日志
     */
    @POST("app/plat/basic/api/v1/user_visit_log/save")
    suspend fun uploadLog(
        @Body body: RequestBody,
        @Header("CHANGE_BASE_URL") baseUrl: String = ""
    ): String

    /** 获取任务配置列表*/
    @POST("app/plat/basic/api/v1/account/task_group/config/by_account_id")
    suspend fun getTaskConfig(@Body body: RequestBody): String

    /**
     * Retrofit URL-encodes each value and appends them as id, hospital and user. The phone
     * argument goes out under the query name "user".
     */
    @GET("appsvc/version/last")
    suspend fun updateVersion(
        @Query("id") id: String,
        @Query("hospital") hospital: String,
        @Query("user") phone: String
    ): String

    @GET
    @Headers("download:true")
    suspend fun downloadFile(@Url path: String): Response<ResponseBody>


    /**
     * This is not a suspend function. It returns a Call that the caller runs with execute(), which
     * blocks the current thread, or with enqueue(), which is asynchronous. A Call can run only
     * once, so a retry needs clone(). The method also adds a "noLog: true" header.
     */
    @GET("health")
    @Headers("noLog:true")
    fun netTest(): Call<String>

    /**
     * This has the same Call shape as netTest, so the caller picks blocking or asynchronous
     * execution. It carries a fixed "refreshToken: true" header alongside the caller's body.
     */
    @Headers("refreshToken:true")
    @POST("auth/api/v1/token/refresh")
    fun refreshToken(
        @Body body: RequestBody
    ): Call<String>


    /**
     * The i18n paths start with api/v1 directly, without a service prefix. The language code is
     * URL-encoded into the query.
     */
    @GET("api/v1/i18n/queryLastVersion")
    suspend fun queryLastVersion(@Query("languageCode") languageCode: String): String

    @GET("api/v1/i18n/queryLanguageItems")
    suspend fun queryLanguageItems(): String

    /**
     * All three values are required and are sent as appCode, languageCode and queryScope query
     * parameters.
     */
    @GET("api/v1/i18n/queryLast")
    suspend fun queryLast(
        @Query("appCode") appCode: String,
        @Query("languageCode") languageCode: String,
        @Query("queryScope") queryScope: String
    ): String


    /**
     * This GET takes no parameters and returns the server's response body unparsed.
     */
    @GET("auth/api/v1/server/time")
    suspend fun findServiceTime(): String


    @POST("auth/api/v1/dingding/login")
    suspend fun ddLogin(@Body jsonToRequestBody: RequestBody): String


    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path
     * segment in the base URL. The other relative paths in this interface keep that segment.
     */
    @POST("/app/plat/basic/api/v1/account/hospital/switch_by_id")
    suspend fun switchHospitalId(@Body jsonToRequestBody: RequestBody): String

    @POST("auth/api/v1/qr/login/confirm")
    suspend fun qrCodeConfirm(@Body jsonToRequestBody: RequestBody): String



    /**
     * The CHANGE_BASE_URL header value is the first argument and the JSON body is the second. The
     * path is distinct from registerNew's client/new/regist.
     */
    @POST("auth/api/v1/client/newcheck/regist")
    suspend fun newCheckRegister( @Header("CHANGE_BASE_URL") baseUrl: String, @Body jsonToRequestBody: RequestBody): String


}
