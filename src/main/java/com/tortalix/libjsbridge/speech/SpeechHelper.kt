/*
 * Runs speech recognition through a Kotlin object that drives up to two SDK engines: a plain
 * AsrEngine and a RealTimeEngine that wraps its own AsrEngine. auth fills a ProductInfo and
 * initializes the SDK. The plain engine is created only in that init's success callback, so until
 * then startSpeech and stop find it null and skip it. startSpeech resets the shared state, stores
 * the callback and starts whichever engines exist, and both engines' listeners report back through
 * that one callback. stop clears isSpeech and halts the current task on each engine, while destroy
 * releases the SDK engines.
 */
package com.tortalix.libjsbridge.speech

import android.app.Application
import com.aispeech.AIError
import com.aispeech.AIResult
import com.aispeech.DUILiteSDK
import com.aispeech.common.JSONResultParser
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.DeviceUtil
import com.aispeech.option.AsrOptions
import com.aispeech.engine.AsrEngine
import com.aispeech.engine.AsrModes
import com.aispeech.engine.RealTimeEngine
import com.aispeech.adapter.RealTimeAdapter
import com.aispeech.request.AsrParams
import com.aispeech.sdk.SdkManager
import com.aispeech.util.ModeUtil
import com.aispeech.logger.Logger
import com.aispeech.listener.AiCloudListener
import com.aispeech.listener.RealTimeListener
import com.aispeech.constants.SdkConstants
import com.aispeech.product.ProductInfo
import com.aispeech.export.intent.AICloudLASRRealtimeIntent
import org.json.JSONException
import org.json.JSONObject

object SpeechHelper : ISpeech {

    /**
     * Assigned in initAiCloudEngine after SDK init succeeds; calls that reach it through ?.let do
     * nothing while it is null.
     */
    private var asrEngine: AsrEngine? = null

    /**
     * 实时识别引擎
     */
    private var realTimeEngine: RealTimeEngine? = null

    /**
     * Public and shared, so the last startSpeech caller receives results from both engines'
     * listeners.
     */
    var callback: ((result: String) -> Unit)? = null
    /**
     * Tracks calls, not engine events: startSpeech sets it, and it stays true after a result
     * arrives until stop runs.
     */
    private var isSpeech = false
    /**
     * Creates the plain engine with a VAD resource and a listener. The listener passes only final
     * results (isLast with resultType 0) to the callback, as the text field parsed from the result
     * JSON; intermediate results are only ignored.
     */
    fun initAiCloudEngine() {
        // 创建识别引擎实例
        asrEngine = AsrEngine.create()
        val options = AsrOptions(0)
        options.checkEnabled = false
        options.vadResource = "vad_aihome_v0.11.bin"
        asrEngine!!.initialize(options, object : AiCloudListener {
            override fun onInit(status: Int) {
                XLog.d("speech:$status", LogTag.APP)
            }

            override fun onError(error: AIError?) {
                XLog.d("speech:${error?.error}", LogTag.APP)
            }

            override fun onBeginningOfSpeech() {
                XLog.d("speech:开始说话", LogTag.APP)
            }

            override fun onRawDataReceived(p0: ByteArray?, p1: Int) {

            }

            override fun onEndOfSpeech() {
                XLog.d("speech:结束说话", LogTag.APP)
            }

            override fun onNotOneShot() {

            }

            override fun onResults(results: AIResult?) {
                results?.run {
                    if (results.isLast && results.resultType == 0) {
                        //识别结果
                        val jsonResultParser = JSONResultParser(
                            results.resultObject.toString()
                        )
                        XLog.d(
                            "语音识别结果:" + jsonResultParser.text + ":" + results.resultObject,
                            LogTag.APP
                        )
                        callback?.invoke(jsonResultParser.text)
                    }

                }
            }

            override fun onReadyForSpeech() {
                XLog.d("speech:准备ok", LogTag.APP)
            }

            override fun onResultDataReceived(p0: ByteArray?, p1: Int) {

            }

            override fun onRmsChanged(p0: Float) {

            }

        })
    }
    /**
     * Accumulates real-time output within one session, and startSpeech empties it. Each result
     * passes the whole accumulated text to the callback, not just the newest piece.
     */
    val stringBuilder = StringBuilder("")
    /**
     * Builds a RealTimeEngine with its own AsrEngine, separate from asrEngine. The adapter is
     * passed to initialize as that engine's listener and forwards to realTimeListener, so
     * recognition output flows from the wrapped engine through the adapter to realTimeListener.
     */
    private fun initRealTimeEngine() {
        realTimeEngine = RealTimeEngine()
        val asrEngine = AsrEngine.create()
        realTimeEngine!!.asrEngine = asrEngine
        val realTimeListener: RealTimeListener = object : RealTimeListener {
            override fun onInit(status: Int) {

            }

            override fun onResults(results: AIResult) {
                if (results.resultType == 0) {
                    val result = results.resultObject.toString()
                    try {
                        // A result without an integer errno throws JSONException, which is caught
                        // below, so no callback fires for that result.
                        val code = JSONObject(result).getInt("errno")
                        // Worked cases: errno 0 appends the raw result JSON; errno 7 or 8 appends
                        // nothing but still invokes the callback with the text so far; any other
                        // code, such as 3, appends the disconnect marker and then invokes the
                        // callback.
                        if ((code == 0)
                            || (code == 7)
                            || (code == 8)
                        ) {
                            // 0、7、8 不视为服务断开
                        } else {
                            stringBuilder.append("服务断开")
                        }
                        if (code == 0) {
                            //表示语音识别成功
                            stringBuilder.append(result)
                        }
                        callback?.invoke(stringBuilder.toString())
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onError(error: AIError?) {

            }

            override fun onRawDataReceived(p0: ByteArray?, p1: Int) {

            }

            override fun onResultDataReceived(p0: ByteArray?, p1: Int) {

            }

            override fun onReadyForSpeech() {

            }

        }
        val asrOptions = AsrOptions(0)
        asrOptions.checkEnabled = false
        // 把识别回调转交给实时识别监听
        val audioSource = RealTimeAdapter(13, '\u0000')
        realTimeEngine!!.adapter = audioSource
        audioSource.listener = realTimeListener
        asrEngine.initialize(asrOptions, audioSource)
    }

    /**
     * Engine creation happens asynchronously in success, so a startSpeech issued before that
     * callback starts no plain engine.
     */
    override fun auth(applicationContext: Application) {
        val config = ProductInfo()
        config.logMaxSize = SdkConstants.DEFAULT_LOG_MAX_SIZE
        config.localEnabled = true
        config.savePath = null
        config.logMode = SdkConstants.DEFAULT_LOG_MODE
        config.logFileSize = 300_000
        config.logUrl = "https://log.aispeech.com"
        //授权服务器
        config.authUrl = "https://auth.dui.ai"
        config.authRetryCount = 100
        config.customParams = HashMap()
        config.multiDevice = true
        config.languageMode = 0
        config.preloadEnabled = true
        config.localCacheEnabled = false
        config.timeoutEnabled = true
        config.productId = "YOUR_PRODUCT_ID"
        config.productKey = "YOUR_PRODUCT_KEY"
        config.productSecret = "YOUR_PRODUCT_SECRET"
        config.apiKey = "YOUR_API_KEY"
        // The check runs before logMaxSize, savePath and localCacheEnabled are overwritten below,
        // so the later values are the ones handed to init.
        if (!config.isValid()) {
            throw IllegalArgumentException("ProductInfo set invalid, at least one in productId|productKey|productSecret|apiKey is empty")
        }
        config.logMaxSize = 5_000
        //外存文件路径
        config.savePath = "/sdcard/speechfiles"
        config.localCacheEnabled = true
        val deviceID = DeviceUtil.getDeviceId()

        //自定义参数
        config.customParams["DEVICE_ID"] = deviceID

        //启用本地缓存
        DUILiteSDK.setLocalSavedEnabled(true)
        //初始化sdk
        DUILiteSDK.init(
            applicationContext,
            config,
            object : DUILiteSDK.InitListener {
                override fun success() {
                    DUILiteSDK.setDebugMode(2)
                    // 初始化成功回调
                    initAiCloudEngine()
                }

                // On failure only a log line is written, and asrEngine stays null.
                override fun error(error: String, message: String) {
                    XLog.d("speech:$error:$message", LogTag.APP)
                    //初始化失败回调
                }
            })
    }

    /**
     * Only the SDK objects are released here; callback, isSpeech and the engine fields keep their
     * values.
     */
    override fun destroy() {
        asrEngine?.destroy()
        realTimeEngine?.run {
            this.asrEngine.destroy()
            this.adapter?.listener = null
            this.adapter = null
        }
    }

    override fun isSpeech(): Boolean {
        return isSpeech
    }

    /**
     * When both engines exist, both start on the same utterance and both listeners call the same
     * callback. The caller can then receive final text from the plain engine and, separately,
     * cumulative real-time output.
     */
    override fun startSpeech(pCallback: (result: String) -> Unit) {
        isSpeech = true
        stringBuilder.setLength(0)
        callback = pCallback
        realTimeEngine?.let { engine ->
            val realTimeIntent = AICloudLASRRealtimeIntent()
            realTimeIntent.useTProcess = true
            realTimeIntent.server = "wss://lasr.duiopen.com/live/ws2"
            realTimeIntent.audioType = 1
            Logger.log("LASRRealtimeEngine", "AICloudLASRRealtimeIntent $realTimeIntent")
            SdkManager.getInstance().getAuthConfig()
            Logger.log(
                "LASRRealtimeEngine",
                "productId " + SdkManager.getInstance().getAuthConfig().product.id
            )
            val realTimeAsrEngine = engine.asrEngine
            // Builds the start message as command start plus params holding env, audio and
            // asrPlus. All env flags are 0 except use_tprocess, which follows useTProcess; that
            // was set true above, so it is 1.
            val realTimeParamsJson = JSONObject()
            try {
                realTimeParamsJson.put("command", "start")
                val paramsJson = JSONObject()
                //env
                val envJson = JSONObject()
                try {
                    envJson.put("use_txt_smooth", 0)
                    envJson.put(
                        "use_tprocess",
                        if (realTimeIntent.useTProcess) 1 else 0
                    )
                    envJson.put("use_sensitive_wds_norm", 0)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                paramsJson.put("env", envJson)

                // audio
                paramsJson.put("audio", realTimeIntent.audioJson())

                // asrPlus
                paramsJson.put("asrPlus", AICloudLASRRealtimeIntent.asrPlusJson())
                realTimeParamsJson.put("params", paramsJson)
            } catch (je: JSONException) {
                je.printStackTrace()
            }
            val realTimeJson = realTimeParamsJson.toString()
            // 启动时携带的实时识别参数
            val settings = realTimeAsrEngine.settings
            settings.hasStartParams = true
            settings.startParams = realTimeJson

            val asrParams = AsrParams()
            asrParams.serverUrl = realTimeIntent.server as String
            asrParams.audioSource = 0
            asrParams.audioType = 0
            synchronized(asrParams) {}
            asrParams.customData = null
            // Maps the SDK mode looked up for the intent's audioType to the request mode: 1 gives
            // 3, 2 gives 4, 3 gives 2, and anything else, including a missing key, gives 1.
            asrParams.mode =
                when (AsrModes.modeMap[ModeUtil.ordinal(realTimeIntent.audioType)]) {
                    1 -> 3
                    2 -> 4
                    3 -> 2
                    else -> 1
                }
            engine.asrEngine.start(asrParams)
        }

        //语音识别
        asrEngine?.let {
            val asrParams = AsrParams()
            asrParams.resourceType = "aihome"
            asrParams.punctuationEnabled = true
            asrParams.rawJsonEnabled = true
            asrParams.timeoutEnabled = true
            it.start(asrParams)
        }
    }

    override fun startWakeUp(pCallback: (result: String) -> Unit) {
    }

    /**
     * Both engines are handled the same way. A task fed by external audio is sent message 6;
     * otherwise the current task, which may be null, is passed to cancel.
     */
    override fun stop() {
        isSpeech = false
        asrEngine?.let {
            val aiCore = it.core
            if (aiCore != null) {
                // 停止当前识别任务
                val cur = aiCore.currentTask
                if (cur != null && cur.externalAudio) {
                    aiCore.sendMessage(6, null)
                } else {
                    aiCore.cancel(cur)
                }
            }
        }
        // Applies the same stop logic to the AsrEngine wrapped by the real-time engine, not to
        // asrEngine.
        realTimeEngine?.let {
            val aiCore = it.asrEngine.core
            if (aiCore != null) {
                // 停止当前识别任务
                val cur = aiCore.currentTask
                if (cur != null && cur.externalAudio) {
                    aiCore.sendMessage(6, null)
                } else {
                    aiCore.cancel(cur)
                }
            }
        }
    }
}
