/*
 * Wraps Android Base64 and the JCA ciphers in string-in, string-out helpers. The public AES and
 * RSA methods turn text into bytes and pass it to symmetricTemplate or rsaTemplate, then
 * Base64-encode or decode the result at the edges. symmetricTemplate builds its Cipher through
 * getCipher and initCipher. rsaTemplate builds a key from encoded bytes and splits the input into
 * blocks. Both templates turn empty input and every caught exception into an empty byte array
 * instead of throwing, and print the stack trace only when libBaseIsDebug is true.
 */
package com.tortalix.libbase.base.util

import android.os.Build
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.security.Key
import java.security.KeyFactory
import java.security.MessageDigest
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object EncryptUtil {

    private fun encryptAES(data: ByteArray, key: ByteArray, transformation: String, iv: ByteArray?): ByteArray {
        return symmetricTemplate(data, key, "AES", transformation, iv, true)
    }

    private fun decryptAES(data: ByteArray, key: ByteArray, transformation: String, iv: ByteArray?): ByteArray {
        return symmetricTemplate(data, key, "AES", transformation, iv, false)
    }

    /**
     * Only String and ByteArray are encoded, and any other type yields an empty array; NO_WRAP
     * keeps the output free of line breaks.
     */
    private fun encodeBase64(origin: Any): ByteArray {
        return when (origin) {
            is String -> Base64.encode(origin.toByteArray(), Base64.NO_WRAP)
            is ByteArray -> Base64.encode(origin, Base64.NO_WRAP)
            else -> "".toByteArray()
        }
    }

    fun encodeBase64String(origin: Any): String {
        return String(encodeBase64(origin), charset("utf-8"))
    }

    /**
     * Uses the same NO_WRAP flag as encodeBase64, so it reads what encodeBase64String writes; any
     * type other than String or ByteArray yields an empty array.
     */
    fun decodeBase64(origin: Any): ByteArray {
        return when (origin) {
            is String -> Base64.decode(origin.toByteArray(), Base64.NO_WRAP)
            is ByteArray -> Base64.decode(origin, Base64.NO_WRAP)
            else -> "".toByteArray()
        }
    }

    /**
     * 加密
     * @param data String
     * @param key String
     * @return String
     */
    fun encryptAES(data: String, key: String): String?{
        // Kotlin's toByteArray uses UTF-8 for both text and key, and a failure inside
        // symmetricTemplate comes back as an empty array, which is then Base64-encoded.
        return encodeBase64String(encryptAES(data.toByteArray(), key.toByteArray(), "AES/ECB/PKCS5Padding", null))
    }

    /**
     * 解密
     * @param data String
     * @param key String
     * @return String?
     */
    fun decryptStringAES(data: String, key: String): String? {
        val passwordLength = key.length
        // Only keys of 16, 24 or 32 characters pass, and any other length returns null before any
        // decoding; a failed decrypt still returns a String built from the empty array.
        if (passwordLength != 16 && passwordLength != 24 && passwordLength != 32) {
            return null
        }
        return String(decryptAES(decodeBase64(data), key.toByteArray(), "AES/ECB/PKCS5Padding", null))
    }

    fun decryptStringAESX(data: String, key: String): String{
        // Rounds the key's character count up to an AES key size: 3 gives 16, 20 gives 24, 30
        // gives 32, and 40 gives 32 because longer keys are cut to their first 32 characters.
        val keyLength = when {
            key.length <= 16 -> 16
            key.length <= 24 -> 24
            key.length< 32 -> 32
            else -> key.substring(0, 32).length
        }
        // keyMsg starts zero-filled, so a short key ends up right-padded with zero bytes: "abc"
        // fills indexes 0 to 2 and leaves 3 to 15 as 0.
        val keyMsg = ByteArray(keyLength)
        // 密钥超过32位时截取前32位
        val keyBytes = (if (key.length >= 32) key.substring(0, 32) else key).toByteArray()
        for (i in keyBytes.indices) {
            keyMsg[i] = keyBytes[i]
        }
        return String(decryptAES(decodeBase64(data), keyMsg, "AES/ECB/PKCS5Padding", null))
    }

    fun md5Str(info: String): String {
        var md5Info: String
        try {
            val digest = MessageDigest
                .getInstance("MD5")
            digest.update(info.toByteArray(Charset.forName("UTF-8")))
            val md5 = digest.digest()
            val buf = StringBuffer()
            for (i in md5.indices) {
                // Each byte is masked with 0xFF to drop sign extension and left-padded to two hex
                // digits, so byte 0x0A gives "0a" and the 16-byte digest becomes 32 lowercase
                // characters.
                val tmp: String = Integer.toHexString(0xFF and md5[i].toInt())
                if (tmp.length == 1) {
                    buf.append("0").append(Integer.toHexString(0xFF and md5[i].toInt()))
                } else {
                    buf.append(Integer.toHexString(0xFF and md5[i].toInt()))
                }
            }
            md5Info = buf.toString()
        } catch (e: java.lang.Exception) {
            // Any exception yields an empty string instead of propagating to the caller.
            md5Info = ""
        }
        return md5Info
    }

   private fun encryptRSA(data: ByteArray, publicKey: ByteArray, keySize: Int, transformation: String): ByteArray {
        return rsaTemplate(data, publicKey, keySize, transformation, true)
    }

    fun encryptByPublicKey(data: ByteArray, publicKey: String): String {
        // publicKey must be Base64 of X.509-encoded key bytes, because rsaTemplate parses
        // encrypt-side keys with X509EncodedKeySpec; the 1024 sets the block size used to split
        // data.
        val decodedPublicKey = decodeBase64(publicKey)
        return encodeBase64String(encryptRSA(data, decodedPublicKey, 1024, "RSA/ECB/PKCS1Padding"))
    }


    private fun getCipher(algorithm: String, transformation: String, key: ByteArray, iv: ByteArray?, isEncrypt: Boolean): Cipher {
        val result = Cipher.getInstance(transformation)
        initCipher(result, algorithm, key, iv, isEncrypt)
        return result
    }

    private fun initCipher(cipher: Cipher, algorithm: String, key: ByteArray, iv: ByteArray?, isEncrypt: Boolean) {
        val keySpec = SecretKeySpec(key, algorithm)
        // A null or empty iv initialises the cipher without parameters, and every AES helper in
        // this object passes null.
        if (iv == null || iv.isEmpty()) {
            cipher.init(if (isEncrypt) Cipher.ENCRYPT_MODE else Cipher.DECRYPT_MODE, keySpec)
            return
        }else{
            val ivSpec = IvParameterSpec(iv)
            cipher.init(if (isEncrypt) Cipher.ENCRYPT_MODE else Cipher.DECRYPT_MODE, keySpec, ivSpec)
        }
    }

    /**
     * 非对称加密模板
     * @param data ByteArray?
     * @param key ByteArray?
     * @param keySize Int
     * @param transformation String
     * @param isEncrypt Boolean
     * @return ByteArray
     */
    private fun rsaTemplate(data: ByteArray?, key: ByteArray?, keySize: Int, transformation: String, isEncrypt: Boolean): ByteArray {
        // Null or empty data or key returns an empty array before any key factory is created.
        if (data == null || data.isEmpty() || key == null || key.isEmpty()) return "".toByteArray()
        try {
            // Below API level P the key factory is requested from the provider named "BC"; from P
            // onward the default provider is used.
            val keyFactory: KeyFactory? = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P){
                KeyFactory.getInstance("RSA", "BC")
            }else{
                KeyFactory.getInstance("RSA")
            }
            // Encryption expects encoded X.509 public-key bytes and decryption expects encoded
            // PKCS#8 private-key bytes.
            val pubKey: Key? = if (isEncrypt) {
                keyFactory!!.generatePublic(X509EncodedKeySpec(key))
            } else {
                keyFactory!!.generatePrivate(PKCS8EncodedKeySpec(key))
            }
            val cipher = Cipher.getInstance(transformation)
            cipher.init(if (isEncrypt) Cipher.ENCRYPT_MODE else Cipher.DECRYPT_MODE, pubKey)
            val dataSize = data.size
            var result: ByteArray
            // Block size is keySize / 8, minus 11 when encrypting with PKCS1Padding: for 1024 bits
            // that is 128 - 11 = 117 bytes, while decryption keeps the full 128.
            var totalSize = keySize / 8
            if (isEncrypt && transformation.lowercase(Locale.getDefault()).contains("pkcs1padding")) {
                totalSize -= 11
            }
            // For example, 300 bytes give count 2, so two 117-byte blocks are encrypted and then
            // the remaining 66 bytes in a third doFinal, with outputs concatenated in order; fewer
            // bytes than one block give count 0 and a single doFinal.
            val count = dataSize / totalSize
            if (count > 0) {
                val bout = ByteArrayOutputStream()
                var temp: ByteArray
                var offset = 0
                for (i in 0 until count) {
                    temp = ByteArray(totalSize)
                    System.arraycopy(data, offset, temp, 0, totalSize)
                    bout.write(cipher.doFinal(temp))
                    offset += totalSize
                }
                if (offset != dataSize) {
                    temp = ByteArray(dataSize - offset)
                    System.arraycopy(data, offset, temp, 0, dataSize - offset)
                    bout.write(cipher.doFinal(temp))
                }
                result = bout.toByteArray()
            } else {
                result = cipher.doFinal(data)
            }
            return result
        } catch (e: Exception) {
            // Any failure, such as a key that does not parse, falls through to the empty array
            // returned below.
            if (libBaseIsDebug) {
                e.printStackTrace()
            }
        }
        return "".toByteArray()
    }
    /**
     * 对称加密模板
     * @param data ByteArray?
     * @param key ByteArray?
     * @param algorithm String
     * @param transformation String?
     * @param iv ByteArray?
     * @param isEncrypt Boolean
     * @return ByteArray
     */
    private fun symmetricTemplate(
        data: ByteArray?,
        key: ByteArray?,
        algorithm: String,
        transformation: String?,
        iv: ByteArray?,
        isEncrypt: Boolean
    ): ByteArray {
        if (data == null || data.isEmpty() || key == null || key.isEmpty()) return "".toByteArray()
        // A null transformation falls back to AES/ECB/PKCS5Padding.
        val realTransformation = transformation ?: "AES/ECB/PKCS5Padding"
        var result = "".toByteArray()
        try {
            result = getCipher(algorithm, realTransformation, key, iv, isEncrypt).doFinal(data)
        } catch (t: Throwable) {
            if (libBaseIsDebug) {
                t.printStackTrace()
            }
        }
        return result
    }
}
