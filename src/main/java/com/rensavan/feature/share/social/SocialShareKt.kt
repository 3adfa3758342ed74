/*
 * Selects stale signup-list export names from a list of file names, leaving the kept name and
 * every other file alone.
 */
package com.rensavan.feature.share.social

internal const val SIGNUP_EXPORT_PREFIX = "报名名单-"

/**
 * 从候选文件名里挑出「不是 [keep]、且是报名名单导出」的项（纯函数，不碰文件系统）。
 * 只挑 `报名名单-*.xlsx`，其它文件不动。
 */
internal fun staleExportFiles(names: List<String>, keep: String): List<String> =
    names.filter { it.startsWith(SIGNUP_EXPORT_PREFIX) && it.endsWith(".xlsx") && it != keep }
