/*
 * Draws the Material close icon in white with an accessibility label; it handles no clicks itself.
 */
package com.rensavan.feature.common.ui.gallery

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/** 图片查看器的关闭图标。 */
@Composable
internal fun ImageGalleryViewerCloseIcon() {
    Icon(Icons.Filled.Close, contentDescription = "关闭", tint = Color.White)
}
