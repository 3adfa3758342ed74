/*
 * Poster generation goes from Loading to either Ready, which carries the rendered bitmap and its
 * JPEG bytes, or Failed.
 */
package com.rensavan.feature.share.poster

import androidx.compose.ui.graphics.ImageBitmap

/** 海报生成状态。 */
internal sealed interface PosterState {
    data object Loading : PosterState
    data class Ready(
        val bitmap: ImageBitmap,
        /** JPEG 编码，供系统分享图片。 */
        val jpeg: ByteArray,
    ) : PosterState
    data object Failed : PosterState
}
