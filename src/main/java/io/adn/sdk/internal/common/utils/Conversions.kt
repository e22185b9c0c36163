package io.adn.sdk.internal.common.utils

import android.util.Base64
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.UUID
import org.json.JSONObject

const val SECOND_MILLIS = 1000L

/** Base64 encode. */
internal fun JSONObject.toBase64(): String = Base64.encodeToString(toString().toByteArray(), Base64.NO_WRAP)

/** Base64 encode. */
internal fun ByteArray.toBase64(): String = Base64.encodeToString(this, Base64.NO_WRAP)

/** Get random UUID as String. */
internal fun randomUUID(): String = UUID.randomUUID().toString()

/** Get MD5 content. */
@Throws(NoSuchAlgorithmException::class)
internal fun String.toMD5(): String {
    val md = MessageDigest.getInstance("MD5")
    md.update(toByteArray())
    return md.digest().toHex()
}

// MD5 ByteArray to Hex String.
private val HEX_ARRAY = "0123456789ABCDEF".toCharArray()

internal fun ByteArray.toHex(): String {
    // Each byte yields two uppercase hex chars, so an MD5 digest of 16 bytes becomes 32 chars.
    val hexChars = CharArray(size * 2)
    var v: Int
    for (j in indices) {
        // Masking with 0xFF maps negative bytes to 0..255. For example, byte -1 becomes 255 and
        // then "FF". Without the mask, ushr 4 would index past the table.
        v = get(j).toInt() and 0xFF
        hexChars[j * 2] = HEX_ARRAY[v ushr 4]
        hexChars[j * 2 + 1] = HEX_ARRAY[v and 0x0F]
    }
    return String(hexChars)
}

/** Bytes to megabytes, rounded to two decimals. */
internal fun Long.toMegabytes(): Double = (Math.rint((this / (1024.0 * 1024.0)) * 100) / 100.0)

/**
 * Only String and Int convert. Long, Double and other types give null. For example, "12" gives 12,
 * while "1.5" or " 12" give null.
 */
internal fun Any?.asIntOrNull(): Int? = when (this) {
    is String -> toIntOrNull()
    is Int -> this
    else -> null
}

/** Converts true to 1 and false to 0. */
fun Boolean.toInt(): Int = if (this) 1 else 0
