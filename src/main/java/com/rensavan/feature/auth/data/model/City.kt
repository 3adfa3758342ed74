package com.rensavan.feature.auth.data.model

/**
 * City 显示 label 映射：NANJING / XIANLIN 显示为"南京"，其余原样返回 code。
 */
fun cityLabel(code: String): String = when (code) {
    "NANJING", "XIANLIN" -> "南京"
    else -> code
}
