/*
 * Encodes, scales, saves and compresses bitmaps, and resolves image Uris to paths; compressImage
 * uses scaleToMaxSide for its halving step.
 */
package com.tortalix.libbase.base.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * 图片工具
 */
object ImageUtil {
    // PNG 编码后 Base64(无换行)
    fun bitmapToBase64(bitmap: Bitmap?): String {
        bitmap ?: return ""
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }

    // 等比缩放, 长边不超过 maxSide
    fun scaleToMaxSide(bitmap: Bitmap, maxSide: Int): Bitmap {
        val side = maxOf(bitmap.width, bitmap.height)
        // Returns the same bitmap object when no scaling is needed.
        if (side <= maxSide) return bitmap
        val scale = maxSide.toFloat() / side
        // For example, 4000x3000 with maxSide 1000 gives scale 0.25 and 1000x750; coerceAtLeast(1)
        // keeps a very thin side from reaching 0.
        return Bitmap.createScaledBitmap(bitmap, (bitmap.width * scale).toInt().coerceAtLeast(1), (bitmap.height * scale).toInt().coerceAtLeast(1), true)
    }

    fun saveBitmapToFile(bitmap: Bitmap, filePath: String, format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG, quality: Int = 100): Boolean =
        try {
            // Creates missing parent folders; returns compress's result, or false on any
            // exception.
            File(filePath).apply { parentFile?.mkdirs() }.outputStream().use { bitmap.compress(format, quality, it) }
        } catch (e: Exception) {
            false
        }

    /**
     * JPEG 压缩到约 desiredSizeKB: 从 quality 起逐步降低质量, 不够时减半尺寸; 结果写入缓存目录
     */
    fun compressImage(context: Context, desiredSizeKB: Int, quality: Int, inputFile: File): File? {
        var bitmap = BitmapFactory.decodeFile(inputFile.absolutePath) ?: return null
        var q = quality
        var bytes: ByteArray
        while (true) {
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, q, out)
            bytes = out.toByteArray()
            // Stops at the target size in whole KB, or once quality is at most 10 and the long
            // side is at most 100. From 85, quality steps to 75, 65 ... 5, and then each pass
            // halves the long side, for example 4000, 2000 ... 125, 62.
            if (bytes.size / 1024 <= desiredSizeKB || (q <= 10 && maxOf(bitmap.width, bitmap.height) <= 100)) break
            if (q > 10) q -= 10 else bitmap = scaleToMaxSide(bitmap, maxOf(bitmap.width, bitmap.height) / 2)
        }
        // Each call writes a new time-stamped file; nothing here deletes it.
        return File(context.cacheDir, "compress_${System.currentTimeMillis()}.jpg").apply { writeBytes(bytes) }
    }

    // file uri 取其路径, content uri 查 MediaStore 的 DATA 列
    @Suppress("DEPRECATION")
    fun getImageAbsolutePath(context: Context, uri: Uri?): String? {
        uri ?: return null
        if (uri.scheme == "file") return uri.path
        return try {
            context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        } catch (e: Exception) {
            null
        }
    }
}
