package com.rensavan.feature.promo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rensavan.feature.promo.api.PlatformActivityContentDto

// Lazy list item showing the activity's hero image.
internal fun activityHeroItem(
    dto: PlatformActivityContentDto,
    onImage: (String) -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    Hero(dto.heroImageUrl, onImage)
}
