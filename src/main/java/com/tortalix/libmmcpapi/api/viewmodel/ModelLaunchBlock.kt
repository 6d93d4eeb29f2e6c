/*
 * Runs a suspend block, discards its String result, and swallows any throwable, printing it only
 * in debug mode.
 */
package com.tortalix.libmmcpapi.api.viewmodel

internal class ModelLaunchBlock(private val block: suspend () -> String, private val model: IViewModel) {

    suspend fun run() {
        runCatching {
            block.invoke()
        }.onFailure {
            if (model.isDebug)
                it.printStackTrace()
        }


    }
}
