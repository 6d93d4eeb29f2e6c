/*
 * Runs a speech command inside the activity's lifecycleScope, after a suspend `interceptor`
 * supplies the concrete SpeechCmd. `handler` branches on `speechType`: 0 opens a link, either
 * `consultUrl` or the command's handler; 1 hands the command to `handleOperate`. `handleOperate`
 * sends command types 0 and 2 to the static `appOperation` hook and opens the handler link with
 * the data for types 1 and 3. Other values, or a null command, do nothing once the interceptor has
 * returned.
 */
package com.tortalix.libjsbridge.util

import androidx.lifecycle.lifecycleScope
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libjsbridge.bean.SpeechCmd
import com.tortalix.libjsbridge.bean.SpeechCommand
import kotlinx.coroutines.launch

class SpeechHandler(private val activity: BaseActivity<*>) {
    companion object {
        const val CMD_MESSAGE_CENTER = "my://platform/messageCenter"
        const val CMD_PRIVACY = "my://platform/privacy"
        const val CMD_CLEAR_CACHE = "my://platform/cacheClear"
        const val CMD_NETWORK_STATE = "my://platform/networkState"
        const val CMD_CHANGE_PWD = "my://platform/changePwd"
        const val CMD_VERSION = "my://platform/version"
        const val CMD_CALL_PHONE = "my://platform/callMobileNo"

        /**
         * app类型自定义处理
         */
        var appOperation: ((SpeechCmd, activity: BaseActivity<*>) -> Unit)? = null
    }

    private fun handleOperate(speechCmd: SpeechCmd) {
        when (speechCmd.speechCmdType) {
            0, 2 -> appOperation?.invoke(speechCmd, activity)
            1, 3 -> {
                XLog.d(
                    speechCmd.speechCmdData?.toJsonObject()?.toMap()?.toJson().nullTOEmpty(),
                    LogTag.OTHER
                )
                // The raw command data goes through unchanged as the single "jsonParams" entry,
                // with null turned into an empty string.
                activity.openLink(
                    speechCmd.speechCmdHandler,
                    mapOf("jsonParams" to speechCmd.speechCmdData.nullTOEmpty())
                )
            }
        }
    }

    fun handler(
        speechCommand: SpeechCommand?,
        interceptor: suspend () -> SpeechCmd?
    ) {
        activity.lifecycleScope.launch {
            // Always awaited, even when `speechCommand` is null or its type matches no branch.
            val speechCmd = interceptor.invoke()
            when (speechCommand?.speechType) {
                0 -> {
                    // A null or empty `speechCmds` list goes to `consultUrl` and ignores the
                    // intercepted command; otherwise nothing opens when the interceptor returned
                    // null.
                    if (speechCommand.speechCmds.isNullOrEmpty()) {
                        activity.openLink(speechCommand.consultUrl)
                    } else {
                        speechCmd?.apply {
                            activity.openLink(speechCmdHandler.nullTOEmpty())
                        }
                    }
                }

                1 -> {
                    speechCmd?.apply {
                        handleOperate(this)
                    }
                }
            }
        }
    }

    fun clear() {
        // Clears the static hook, not just this handler's state.
        appOperation = null
    }
}
