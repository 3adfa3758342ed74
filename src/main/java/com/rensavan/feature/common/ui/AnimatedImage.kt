package com.rensavan.feature.common.ui

import kotlin.text.endsWith
import kotlin.text.substringBefore

/**
 * Returns true if [bytes] begins with a valid GIF89a / GIF87a header.
 */
fun isGifHeader(bytes: ByteArray): Boolean =
    bytes.size >= 6 &&
        bytes[0] == 'G'.code.toByte() &&
        bytes[1] == 'I'.code.toByte() &&
        bytes[2] == 'F'.code.toByte() &&
        bytes[3] == '8'.code.toByte() &&
        (bytes[4] == '7'.code.toByte() || bytes[4] == '9'.code.toByte()) &&
        bytes[5] == 'a'.code.toByte()

/**
 * Returns true if [url], ignoring any query string, ends with .gif (case-insensitive).
 */
fun isGifUrl(url: String?): Boolean =
    url?.substringBefore('?')?.endsWith(".gif", ignoreCase = true) == true

/**
 * Replaces frame delays of 10 ms or less with a default of 100 ms.
 */
fun gifFrameDelayMs(raw: Int): Int = if (raw <= 10) 100 else raw
