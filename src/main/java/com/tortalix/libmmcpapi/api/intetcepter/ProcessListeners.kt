/*
 * Keeps one process-wide map from each url, passed through urlDecode, to the listener of the view
 * model that registered it.
 */
package com.tortalix.libmmcpapi.api.intetcepter

import com.tortalix.libbase.base.util.urlDecode
import com.tortalix.libmmcpapi.api.viewmodel.IViewModel

internal val processListenerS = HashMap<String, (Long, String) -> Unit>()
fun IViewModel.addProcessListener(url: String) {
    // Adding again for the same url replaces the earlier listener.
    processListenerS[url.urlDecode()] = processListener
}

fun IViewModel.removeProcessListener(url: String = "") {
    if (url.isEmpty()) {
        // The keys are collected first and removed afterwards, because removing from a HashMap
        // while iterating its entries fails.
        val removeUrl = mutableListOf<String>()
        processListenerS.entries.forEach {
            if (it.value == processListener) {
                removeUrl.add(it.key)
            }
        }
        removeUrl.forEach {
            processListenerS.remove(it)
        }
    } else {
        processListenerS.remove(url.urlDecode())
    }
}
