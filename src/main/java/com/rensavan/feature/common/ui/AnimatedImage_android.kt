package com.rensavan.feature.common.ui

import android.graphics.drawable.Animatable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import coil3.DrawableImage
import coil3.compose.AsyncImage
import coil3.compose.AsyncImagePainter

/**
 * Network-image composable backed by Coil's [AsyncImage].
 *
 * @param onImageInfo invoked on success with the decoded intrinsic dimensions and
 * whether the loaded drawable is an [Animatable].
 */
@Composable
fun AnimatedNetworkImage(
    model: Any?,
    contentDescription: String?,
    contentScale: ContentScale,
    modifier: Modifier = Modifier,
    onImageInfo: (widthPx: Int, heightPx: Int, isAnimated: Boolean) -> Unit = { _, _, _ -> },
) {
    // Keyed on onImageInfo so the success callback is rebuilt only when the caller passes a
    // different lambda.
    val onSuccess = remember(onImageInfo) {
        { state: AsyncImagePainter.State.Success ->
            val image = state.result.image
            // isAnimated is true only when the image wraps an Android drawable implementing
            // Animatable; any other image type reports false.
            onImageInfo(
                image.width,
                image.height,
                (image as? DrawableImage)?.drawable is Animatable,
            )
        }
    }
    AsyncImage(
        model = model,
        contentDescription = contentDescription,
        modifier = modifier,
        contentScale = contentScale,
        onSuccess = onSuccess,
    )
}
