/*
 * Translates strings for one language with a map from original text to translation. The map is
 * loaded the first time translate is called. The JSON list is read from i18n/<language>.json in
 * the app's files directory if possible, otherwise from a bundled asset. Text with no entry is
 * returned unchanged.
 */
package com.tortalix.libbase.base.lanuage

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tortalix.libbase.base.util.DeviceUtil
import java.io.BufferedReader
import java.io.File

class TranslateHelper(private val language: String) {

    data class TranBean(val original: String, val translation: String)

    companion object {

        /**
         * Only these language codes have bundled assets. Any other code with no downloaded file
         * gives an empty map.
         */
        private val assetsMap = mapOf(
            "zh_HK" to "ZH_HK.json",
            "en_US" to "EN.json",
        )
    }

    /**
     * The map is built once per helper. The default lazy initialization is synchronized.
     */
    private val tranResMap by lazy {
        readFile()
    }

    private fun readFile(): HashMap<String, String> {
        val list = mutableListOf<TranBean>()
        // The asset is read only when the files-directory read returns null, which happens when
        // the file is missing or fails to parse. A parsed file, even an empty one, replaces the
        // asset.
        readFromFileDir()?.let { list.addAll(it) } ?: let {
            readFromAssets()?.let { list.addAll(it) }
        }
        return hashMapOf<String, String>().apply {
            list.forEach {
                // Gson can leave these non-null-typed fields null when a JSON key is missing,
                // hence the null check. Blank pairs are dropped, and a repeated original keeps its
                // last translation.
                if (!it.original.isNullOrBlank() && !it.translation.isNullOrBlank()) {
                    put(it.original, it.translation)
                }
            }
        }
    }

    private fun readFromAssets(): List<TranBean>? {
        return try {
            val fileName = assetsMap[language]
            if (null == fileName) {
                null
            } else {
                val input = DeviceUtil.getApplication().assets.open(fileName)
                BufferedReader(input.reader()).use {
                    Gson().fromJson<List<TranBean>>(
                        it.readText(),
                        object : TypeToken<List<TranBean>>() {}.type
                    )
                }
            }
        } catch (t: Throwable) {
            null
        }
    }

    private fun readFromFileDir(): List<TranBean>? {
        return try {
            val file = File(DeviceUtil.getApplication().filesDir, "i18n/$language.json")
            if (!file.exists()) {
                null
            } else {
                Gson().fromJson<List<TranBean>>(
                    file.readText(), object : TypeToken<List<TranBean>>() {}.type
                )
            }
        } catch (t: Throwable) {
            null
        }
    }

    fun translate(text: String): String {
        // Matching needs the exact whole string, so partial or case-different text passes through
        // untouched.
        return tranResMap[text] ?: text
    }
}
