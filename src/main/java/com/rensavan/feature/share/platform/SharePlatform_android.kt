/*
 * Provides a Compose-remembered SharePlatform backed by the current Android Context. Text is
 * shared through a system chooser that wraps an ACTION_SEND intent, and the clipboard is read by
 * taking the first clip item as text. The object is rebuilt only when LocalContext changes, and
 * both methods swallow exceptions.
 */
package com.rensavan.feature.share.platform

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/** Android 实现：系统分享 sheet + 剪贴板候选读取。 */
@Composable
fun rememberSharePlatform(): SharePlatform {
    val context = LocalContext.current
    return remember(context) {
        object : SharePlatform {
            override fun shareText(text: String) {
                val intent = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, text)
                }
                val chooser = Intent.createChooser(intent, "分享到")
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK; without it, startActivity throws.
                if (context !is Activity) {
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                runCatching { context.startActivity(chooser) }
            }

            override suspend fun readShareLinkCandidate(): String? = runCatching {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip = clipboard.primaryClip ?: return@runCatching null
                if (clip.itemCount <= 0) return@runCatching null
                // Only the first item is used, and coerceToText turns non-text items such as URIs
                // into text.
                clip.getItemAt(0)?.coerceToText(context)?.toString()
            }.getOrNull()
        }
    }
}
