/*
 * Renders a circular avatar whose diameter comes from SbAvatarSize, clipped to a circle over the
 * skeleton color. When imageUrl is non-null, Coil's SubcomposeAsyncImage loads it cropped to that
 * circle. The letter fallback appears if the URL is null or loading fails.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.compose.SubcomposeAsyncImage
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

// MARK: - SbAvatar
//
// Circular avatar that shows the image at `imageUrl` via Coil on a skeleton
// colored background, or a single-letter fallback when the image is absent
// or fails to load. Three sizes:
//
//   Sm = 32 dp, Md = 44 dp, Lg = 64 dp

@Composable
fun SbAvatar(
    imageUrl: String?,
    modifier: Modifier = Modifier,
    size: SbAvatarSize = SbAvatarSize.Md,
    fallbackText: String? = null,
) {
    // The when is exhaustive, so a new SbAvatarSize constant won't compile until it gets a
    // diameter here; Xl maps to 88 dp.
    val diameter: Dp = when (size) {
        SbAvatarSize.Sm -> 32.dp
        SbAvatarSize.Md -> 44.dp
        SbAvatarSize.Lg -> 64.dp
        SbAvatarSize.Xl -> 88.dp
    }

    // Clip precedes background so the skeleton fill stays inside the circle.
    Box(
        modifier = modifier
            .size(diameter)
            .clip(CircleShape)
            .background(SbColors.Functional.skeleton),
        contentAlignment = Alignment.Center,
    ) {
        if (imageUrl != null) {
            // No loading slot is passed, so the skeleton background stays visible until the image
            // arrives.
            SubcomposeAsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier
                    .size(diameter),
                contentScale = ContentScale.Crop,
                error = {
                    LetterFallback(fallbackText)
                },
            )
        } else {
            LetterFallback(fallbackText)
        }
    }
}

@Composable
private fun LetterFallback(text: String?) {
    // Null, empty or whitespace-only text draws nothing, leaving the bare circle.
    if (!text.isNullOrBlank()) {
        // Only the first character is used, uppercased as a String: "maria" gives "M", while "ßen"
        // gives "SS".
        val letter = text.first().uppercase()
        Text(
            text = letter,
            color = SbColors.Neutral.ink,
            style = SbTypeGenerated.titleMd,
        )
    }
}
