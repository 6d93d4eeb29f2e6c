/*
 * Bridges page requests for camera shots, album picks, document picks and video recording to a
 * PictureHelper, then returns the chosen media to the page. handler stores the latest callback and
 * dispatches by bridge type and the JSON "type" field. PictureHelper later delivers its result to
 * setCallback, which registers the file in web.hashMapFile and answers through the stored callback
 * or web.sendFile. Lists go to multiplePicture, which builds one Picture per Uri with a compressed
 * Base64 thumbnail. initState must run before handler, because pictureHelper is lateinit.
 */
package com.tortalix.libjsbridge.ability.extension

import android.util.Base64
import androidx.annotation.Keep
import com.tortalix.libbase.base.util.compressImageFile
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toFileApiQ
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.ability.parent.Ability
import com.tortalix.libjsbridge.jsbridge.CallBackFunction
import com.tortalix.libjsbridge.util.MediaType
import com.tortalix.libjsbridge.util.PictureHelper
import com.tortalix.libjsbridge.util.compressSize
import com.tortalix.libjsbridge.util.convertMediaType
import com.tortalix.libjsbridge.util.getFilePathDuration
import android.net.Uri
import java.io.File
import kotlin.math.max

class PictureAbility(web: WebFragment) : Ability(web) {
    /**
     * Kept from shrinking so its property names stay stable in the JSON sent to the page.
     * thumbnail holds Base64 image data, or an empty string when no file could be made.
     */
    @Keep
    data class Picture(val localPath: String, val thumbnail: String)

    private lateinit var pictureHelper: PictureHelper
    /**
     * Only the most recent request's callback is held, so a new request replaces the one an
     * earlier request was waiting on. clearState resets it to null.
     */
    private var callBackFunction: CallBackFunction? = null

    override fun initState() {
        pictureHelper = PictureHelper(web) {
            setCallback(it)
        }
    }

    // 需要 fun setCallback(data: Any?) 回调才能收到回调值
    override fun handler(data: String, type: String, function: CallBackFunction) {
        callBackFunction = function
        val json = data.toJsonObject()
        // getType 返回多种类型时，定义 type 区分类型
        when (type) {
            "winning.picture" -> {
                // Requests without a "type" field, or with an unrecognised one, are ignored and
                // the callback is never called.
                if (json.keySet().contains("type")) {
                    when (json.get("type").asString) {
                        "camera" -> {
                            if (json.keySet()
                                    .contains("crop") && json.get("crop").asBoolean
                            ) {
                                // The camera choice is a boolean: "back" gives true, and any other
                                // position value gives false.
                                pictureHelper.cameraWithCrop(json.get("position").asString == "back")
                            } else {
                                pictureHelper.camera(json.get("position").asString == "back")
                            }
                        }

                        "album" -> {
                            pictureHelper.picture()
                        }
                        "mutiAlbum" -> {
                            // Defaults to 9 pictures when the page sends no maxNum.
                            val maxNum = if (json.keySet().contains("maxNum")) {
                                json.get("maxNum").asInt
                            } else {
                                9
                            }
                            pictureHelper.pictureMultiple(maxNum)
                        }
                    }
                }
            }

            "winning.localFileExplorer" -> {
                pictureHelper.document()
            }

            "winning.startVideoRecord" -> {
                pictureHelper.startVideo()
            }
        }
    }

    /**
     * PictureHelper delivers results here. A List means a multi-select, a Uri is turned into a
     * File through toFileApiQ, and anything else is treated as a path string. A null result is
     * dropped without answering the page.
     */
    private fun setCallback(data: Any?) {
        if (data == null) {
            return
        }
        when (data) {
            is List<*> -> {
                multiplePicture(data)
                return
            }
        }
        val file = if (data is Uri) {
            data.toFileApiQ(web.requireContext())
        } else {
            File(data.toString())
        }
        // The Uri's path (empty if it has none) or the raw string becomes both the hashMapFile key
        // and the path reported to the page, so the page can refer back to the stored compressed
        // file by it.
        val path = if (data is Uri) {
            data.path.nullTOEmpty()
        } else {
            data.toString()
        }
        web.hashMapFile[path] = file?.compressSize(web.requireContext())
        // Document picks are answered with the path and name only. Media picks are split further
        // into video, image and unsupported.
        if (pictureHelper.isDocument) {
            callBackFunction?.onCallBack(
                mapOf(
                    "filePath" to path,
                    "fileName" to file?.name
                ).toJson()
            )
        } else {
            val mediaType = file?.name?.convertMediaType()
            // Videos are not answered through the callback. They are pushed through web.sendFile
            // together with their duration.
            if (mediaType == MediaType.VIDEO) {
                val type = file!!.name.convertMediaType()
                val duration = if (data is Uri) {
                    web.requireContext().getFilePathDuration(data)
                } else {
                    file.getFilePathDuration()
                }
                web.sendFile(type, path, duration = duration.toString())
                return
            }
            if (file?.name?.convertMediaType() != MediaType.IMAGE) {
                ToastManager.showToast(web, "文件格式不支持")
                return
            }
            // The callback receives the bytes of the uncompressed file, not the compressed copy
            // stored in hashMapFile.
            val compressImg = Base64.encodeToString(file!!.readBytes(), Base64.NO_WRAP)
            val result = Picture(path, compressImg)
            callBackFunction?.onCallBack(result.toJson())
        }
    }

    /**
     * Entries that are not a Uri are skipped, so the returned list can be shorter than the input.
     */
    private fun multiplePicture(data: List<*>) {
        val pictureList = mutableListOf<Picture>()
        data.forEach {
            when (it) {
                is Uri -> {
                    val file = it.toFileApiQ(web.requireContext())
                    val compressFile = file?.compressSize(web.requireContext())
                    web.hashMapFile[it.path.nullTOEmpty()] = compressFile
                    val compressPicture = compressPicture(compressFile, it.path.nullTOEmpty())
                    pictureList.add(compressPicture)
                }
            }
        }
        callBackFunction?.onCallBack(pictureList.toJson())
    }

    /**
     * The value passed to compressImageFile shrinks as the file grows, with a ceiling: a 1 MB file
     * uses max(3, 1) to give 120/3 = 40, and a 6 MB file gives 120/6 = 20.
     */
    private fun compressPicture(data: File?, key: String): Picture {
        if (data == null) {
            return Picture(key, "")
        }
        return Picture(
            key,
            Base64.encodeToString(
                web.activity?.compressImageFile(
                    data,
                    (120 / max(
                        3.0,
                        data.length() / 1024.0 / 1024.0
                    )).toInt()
                ), Base64.NO_WRAP
            )
        )
    }

    override fun getType(): Array<String> =
        arrayOf("winning.picture", "winning.localFileExplorer", "winning.startVideoRecord")

    override fun clearState() {
        super.clearState()
        callBackFunction = null
    }
}
