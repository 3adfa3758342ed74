/*
 * Checks an 18-character ID number locally: the first 17 characters must be digits, and the last
 * must equal a weighted mod-11 check character.
 */
package com.rensavan.feature.kyc.data

import java.util.Locale

/**
 * 大陆 18 位居民身份证号本地校验。
 */
object IdCardNumber {
    private val WEIGHTS = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val CHECK_CHARS = "10X98765432"

    fun normalize(input: String): String = input.trim().uppercase(Locale.ROOT)

    /** 校验 18 位身份证号：长度 + 字符集 + 校验位正确。 */
    fun isValid(input: String): Boolean {
        val s = normalize(input)
        if (s.length != 18) {
            return false
        }
        if (!s.substring(0, 17).all { it in '0'..'9' }) {
            return false
        }
        var sum = 0
        for (i in 0 until 17) {
            sum += (s[i] - '0') * WEIGHTS[i]
        }
        // The remainder 0..10 indexes CHECK_CHARS, so a remainder of 2 demands 'X'; normalize has
        // already uppercased a lowercase 'x'.
        val expected = CHECK_CHARS[sum % 11]
        return s[17] == expected
    }
}
