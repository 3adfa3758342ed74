package com.rensavan.feature.share.social

import android.content.Context
import java.io.File

private const val SHARE_CACHE_DIR = "share"

/**
 * 删除分享目录里的历史报名名单导出文件。
 * 名单含个人信息，不应长期留在缓存目录；只删 [staleExportFiles] 挑出的文件，失败时静默忽略。
 */
fun purgeSignupExportFiles(context: Context) {
    runCatching {
        val dir = File(context.cacheDir, SHARE_CACHE_DIR)
        // 目录不存在或不可读时 list() 为 null → 按空列表处理。
        val names = dir.list()?.toList().orEmpty()
        for (name in staleExportFiles(names, keep = "")) {
            // Each delete is guarded separately, so one failing file does not stop the rest of the
            // loop.
            runCatching { File(dir, name).delete() }
        }
    }
}
