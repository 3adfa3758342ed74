package com.rensavan.feature.application

/**
 * 把自由文本编成纯 ASCII 十六进制（UTF-8 字节，每字节两位小写），
 * 使其可以原样放进导航路由而不被 "&"、"?"、"/" 等字符拆开。
 */
fun hexEncodeForNav(text: String): String =
    text.encodeToByteArray().joinToString("") { (it.toInt() and 0xFF).toString(16).padStart(2, '0') }

/** [hexEncodeForNav] 的逆运算：十六进制 → UTF-8 文本。 */
fun String.hexDecodeFromNav(): String =
    chunked(2).map { it.toInt(16).toByte() }.toByteArray().decodeToString()
