/*
 * Menu row that, when tapped, starts a coroutine in scope to add url to the sticker repository and
 * clears the pending sticker.
 */
package com.rensavan.feature.group.detail

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mood
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.rensavan.design.component.SbSheetMenuRow
import com.rensavan.feature.im.sticker.data.StickerRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 菜单行"添加到表情"：在协程中把 url 加入表情，并清空待处理的表情。 */
private class StickerMenuItem(
    private val scope: CoroutineScope,
    private val stickerRepo: StickerRepository,
    private val url: String,
    private val pendingSticker: MutableState<String?>,
) {
    @Composable
    operator fun invoke() {
        SbSheetMenuRow(
            icon = Icons.Filled.Mood,
            label = "添加到表情",
            onClick = remember(scope, stickerRepo, url) {
                {
                    scope.launch { stickerRepo.add(url) }
                    // Runs right after launch returns, without waiting for the add, so the pending
                    // sticker is cleared even if the add is still running or later fails.
                    pendingSticker.value = null
                }
            },
        )
    }
}
