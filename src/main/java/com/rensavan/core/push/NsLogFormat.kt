package com.rensavan.core.push

/**
 * 把 `%` 转义为 `%%`,供 NSLog 风格的格式串使用。
 */
fun nsLogFormat(line: String): String = line.replace("%", "%%")
