/*
 * Function object that decodes image bytes and saves them as a JPEG file. Set data and filePath
 * before invoking it.
 */
package com.veltevex.camaralib.controll

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * Decodes the image bytes and writes them as a JPEG to [filePath].
 */
internal class SaveImageAction : () -> Unit {
    lateinit var data: ByteArray
    lateinit var filePath: String

    override fun invoke() {
        val file = File(filePath)
        val image = BitmapFactory.decodeByteArray(data, 0, data.size)

        // If the file already exists this does nothing, and the stream below overwrites its
        // contents.
        file.createNewFile()
        val stream = BufferedOutputStream(FileOutputStream(file))
        // Quality 100 is the highest JPEG setting.
        image.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        stream.flush()
        stream.close()
    }
}
