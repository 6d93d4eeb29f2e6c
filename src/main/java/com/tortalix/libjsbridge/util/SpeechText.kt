/*
 * Builds a running transcript from JSON speech messages: final segments are added to a buffer, and
 * interim ones are shown after the buffer without being kept.
 */
package com.tortalix.libjsbridge.util

import com.tortalix.libbase.base.Tuple2
import com.tortalix.libbase.base.util.toJsonObject

class SpeechText {
    private val stringBuilderAll by lazy {
        StringBuilder()
    }

    @Volatile
    private var content: String = ""

    fun getContent() = content

    fun clear() {
        if (stringBuilderAll.isNotEmpty()) {
            stringBuilderAll.clear()
        }
        content = ""
    }

    fun handler(message:String): Tuple2<String, Boolean> {
        val speechJson = message.toJsonObject()
        val finalFlag = speechJson.has("finalFlag") && speechJson.get("finalFlag").asBoolean
        if (speechJson.has("text")) {
            // E.g. final "Hi " then interim "th" gives "Hi th"; a later final "there" gives "Hi
            // there". A message without text leaves content unchanged, and a missing finalFlag
            // counts as false.
            content = if (finalFlag) {
                stringBuilderAll.append(speechJson.get("text").asString)
                stringBuilderAll.toString()
            } else {
                // 非最终结果：不写入缓存，仅拼接到已确认的文本后显示
                stringBuilderAll.toString() + speechJson.get("text").asString
            }
        }
        return Tuple2(content, finalFlag)
    }
}
