/*
 * Converts strings to uppercase hex ciphertext and back with AES in CFB mode, using a key built
 * from a string. encrypt turns text into UTF-8 bytes, runs crypt, then toHex; decrypt reverses
 * this with fromHex, crypt and a UTF-8 decode. Both go through crypt, which builds a new key spec
 * and cipher on every call, so the object holds no state and needs no call order. Any cipher
 * failure comes back as an empty string, not an exception.
 */
package com.lanvavio.android.hk591new.util

import android.text.TextUtils

import java.io.UnsupportedEncodingException
import java.nio.charset.StandardCharsets
import java.security.spec.AlgorithmParameterSpec

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AesCipher {

    /** Pads or truncates [key] to 32 characters and builds an AES key from it. */
    private fun buildKeySpec(key: String?): SecretKeySpec {
        var key = key
        key = key ?: ""
        val sb = StringBuilder(32)
        sb.append(key)
        // Short keys are padded on the right with '0' characters, so "abc" becomes "abc" followed
        // by 29 zeros; for ASCII keys that gives 32 bytes and an AES-256 key.
        while (sb.length < 32) {
            sb.append("0")
        }
        // Longer keys keep only their first 32 characters, so key characters after that point have
        // no effect.
        if (sb.length > 32) {
            sb.setLength(32)
        }
        var keyBytes: ByteArray? = null
        try {
            keyBytes = sb.toString().toByteArray(StandardCharsets.UTF_8)
        } catch (ignored: UnsupportedEncodingException) {
        }
        return SecretKeySpec(keyBytes, "AES")
    }

    private fun crypt(data: ByteArray, key: String, mode: Int): ByteArray? {
        return try {
            val keySpec = buildKeySpec(key)
            // CFB with NoPadding accepts input of any length and returns output of the same
            // length, so 5 plaintext bytes give 5 cipher bytes, or 10 hex characters.
            val cipher = Cipher.getInstance("AES/CFB/NoPadding")
            val iv = ByteArray(cipher.blockSize) // zeros
            val ivSpec: AlgorithmParameterSpec = IvParameterSpec(iv)
            cipher.init(mode, keySpec, ivSpec)
            cipher.doFinal(data)
        } catch (ignored: Exception) {
            null
        }
    }

    private fun toHex(bytes: ByteArray): String {
        val sb = StringBuilder(bytes.size * 2)
        try {
            for (b in bytes) {
                // Masking with 0xFF removes sign extension: byte -1 becomes 255, which is "ff".
                // Byte 10 becomes "a" and is padded to "0a" on the next line, so every byte gives
                // exactly two characters.
                val hex = (0xFF and b.toInt()).toString(16)
                if (hex.length == 1) sb.append("0")
                sb.append(hex)
            }
        } catch (ignored: Exception) {
        }
        return sb.toString().uppercase()
    }

    private fun fromHex(hex: String?): ByteArray {
        // Null input and input shorter than one hex pair both give an empty array.
        if (hex == null || hex.length < 2) return ByteArray(0)
        val clean = hex.lowercase()
        // The output size is the length divided by 2, rounded down, so a trailing odd character is
        // dropped: "0A1" gives one byte, 0x0A.
        val out = ByteArray(clean.length / 2)
        for (i in out.indices) {
            // Each two-character pair is read as base 16. Values above 127 wrap when converted to
            // Byte, so "ff" becomes -1, which is the reverse of toHex.
            out[i] = clean.substring(i * 2, i * 2 + 2).toInt(16).toByte()
        }
        return out
    }

    /** Encrypt [text] with [key] using AES/CFB with zero IV and return it as uppercase hex. */
    fun encrypt(text: String, key: String): String {
        val raw = text.toByteArray(StandardCharsets.UTF_8)
        val result = crypt(raw, key, Cipher.ENCRYPT_MODE)
        return if (result == null) "" else toHex(result)
    }

    /** Decrypt [cipherText] with [key] using AES/CFB with zero IV. Expects hex input. */
    fun decrypt(cipherText: String?, key: String): String {
        // Null and empty input return "" without touching the cipher.
        if (TextUtils.isEmpty(cipherText)) return ""
        val raw = fromHex(cipherText)
        val result = crypt(raw, key, Cipher.DECRYPT_MODE)
        return if (result == null) "" else String(result, StandardCharsets.UTF_8)
    }
}
