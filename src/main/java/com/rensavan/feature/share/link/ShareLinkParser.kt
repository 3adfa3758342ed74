/*
 * Pulls the share code out of text containing a link in the web or custom-scheme form, returning
 * null for null, blank or non-matching text.
 */
package com.rensavan.feature.share.link

import kotlin.text.Regex
import kotlin.text.RegexOption

/**
 * 从文本中提取 8 位分享码。
 * `(?![0-9A-Za-z])` 拒绝超过 8 位的 token；匹配前紧邻字母、数字、`.` 或 `-` 时也拒绝，
 * 避免匹配到嵌在其他域名里的链接。
 */
object ShareLinkParser {

    private val RE = Regex(
        "(?:https://(?:www\\.)?linkhub\\.example|sportbuddy:/)/s/" +
            "([0-9A-Za-z]{8})(?![0-9A-Za-z])",
        RegexOption.IGNORE_CASE,
    )

    fun parseCode(url: String?): String? {
        if (url.isNullOrBlank()) return null
        val m = RE.find(url) ?: return null
        val before = m.range.first
        // Only the first match is checked. If it follows a letter, digit, dot or hyphen, the
        // result is null and later matches are never tried.
        if (before > 0 && url[before - 1].let { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' || it == '.' || it == '-' }) {
            return null
        }
        return m.groupValues[1]
    }
}
