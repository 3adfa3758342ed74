package com.rensavan.feature.activity.detail

/**
 * 把活动标题清洗成报名名单导出用的安全文件名：去掉路径分隔符/控制字符等非法字符，
 * 最多保留 20 个字符，标题为空白时用默认名。
 */
fun signupExportFileName(title: String): String {
    // 逐字符去掉非法字符后再修剪、截断
    val safe = title.filter { it !in ILLEGAL_FILE_CHARS }.trim().take(20).trimEnd()
    // Example: "晨跑:周六" gives 报名名单-晨跑周六.xlsx; a blank title gives 报名名单-活动.xlsx.
    return "报名名单-${safe.ifBlank { "活动" }}.xlsx"
}

private val ILLEGAL_FILE_CHARS = setOf('\\', '/', ':', '*', '?', '"', '<', '>', '|', '\r', '\n', '\t')
