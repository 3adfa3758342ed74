package com.rensavan.feature.promo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.rensavan.feature.promo.api.AdContentDto

// Lazy list item showing the ad's image.
internal fun adHeroItem(
    dto: AdContentDto,
    onImage: (String) -> Unit,
): @Composable LazyItemScope.() -> Unit = {
    Hero(dto.imageUrl, onImage)
}
