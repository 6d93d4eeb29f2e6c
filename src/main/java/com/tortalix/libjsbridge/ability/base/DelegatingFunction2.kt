/*
 * Dispatches one Function2 call to one of five targets chosen by niming, which is fixed when the
 * instance is built. Each target receives the two stored arguments followed by the two invoke
 * arguments, all cast to its parameter types.
 */
package com.tortalix.libjsbridge.ability.base

import com.tortalix.libjsbridge.bean.SpeechCmd
import com.tortalix.libjsbridge.bean.SpeechCommand
import com.tortalix.libjsbridge.view.SimpleSpeechDialog
import com.tortalix.libjsbridge.view.SpeechComponentsDialog
import com.tortalix.libmmcpapi.api.intetcepter.ProcessInterceptor
import kotlin.Unit
import kotlin.coroutines.CombinedContext
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.s_2
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 按 niming 分发到对应方法的 Function2 代理
 */
class DelegatingFunction2(
    val niming: Int,
    val firstArg: Any?,
    val secondArg: Any?,
) : Function2<Any?, Any?, Any?> {
    /**
     * A wrong runtime type in any of the four values throws ClassCastException when invoke runs,
     * not at construction.
     */
    override fun invoke(thirdArg: Any?, fourthArg: Any?): Any? {
        // niming 0 to 3 pick fixed targets; every other value reaches
        // ProcessInterceptor.reportProgress.
        return when (niming) {
            0 -> RequestAbility.sendUploadProgress(
                firstArg as RequestAbility,
                secondArg as String,
                thirdArg as Long,
                fourthArg as String
            )

            // Branches 1 and 2 share one argument layout (dialog, SpeechCommand, SpeechCmd,
            // Boolean) and differ only in which dialog class receives it.
            1 -> SimpleSpeechDialog.onRecognizeCompleteAction(
                firstArg as SimpleSpeechDialog,
                secondArg as SpeechCommand,
                thirdArg as SpeechCmd,
                fourthArg as Boolean
            )

            2 -> SpeechComponentsDialog.handleSpeechCmd(
                firstArg as SpeechComponentsDialog,
                secondArg as SpeechCommand,
                thirdArg as SpeechCmd,
                fourthArg as Boolean
            )

            // thirdArg is cast to Unit, so the caller must pass Unit itself as the first invoke
            // argument.
            3 -> CombinedContext.a(
                firstArg as Array<CoroutineContext>,
                secondArg as s_2,
                thirdArg as Unit,
                fourthArg as CoroutineContext.Element
            )
            else -> ProcessInterceptor.reportProgress(
                firstArg as Response,
                secondArg as Interceptor.Chain,
                thirdArg as Long,
                fourthArg as String
            )
        }
    }
}
