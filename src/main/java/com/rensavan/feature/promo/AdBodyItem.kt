/*
 * Renders one ad's body inside a lazy list item. The ad model supplies the title. The content DTO
 * supplies the advertiser line, the paragraph texts and the image URLs. All of these are stacked
 * in one padded column with small even gaps. Tapping an image hands that image's URL back to the
 * caller through onImage.
 */
package com.rensavan.feature.promo

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale

import coil3.compose.AsyncImage

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.promo.api.AdContentDto
import com.rensavan.feature.promo.api.PromoContentModel

/** 广告正文节：标题、广告主、段落与可点击的图片。 */
internal class AdBodyItem(
    private val ad: PromoContentModel.Ad,
    private val dto: AdContentDto,
    private val onImage: (String) -> Unit,
) {
    /**
     * The list item scope is entered with with, so the column below is emitted as this item's
     * content.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) = with(scope) {
        Column(Modifier.padding(SbSpacingGenerated.lg), verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)) {
            Text(ad.title, style = SbTypeGenerated.headlineMd, color = SbColors.Neutral.ink)
            Text("广告 · ${dto.advertiser}", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink3)
            // Each paragraph gets its own Text, in list order. An empty list adds nothing between
            // the advertiser line and the images.
            dto.paragraphs.forEach { p -> Text(p, style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink) }
            // Each URL becomes a full-width image with rounded corners. The click closure captures
            // its own URL, so onImage receives the exact image that was tapped. The images have no
            // content description.
            dto.images.forEach { url ->
                AsyncImage(model = url, contentDescription = null,
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(SbRadiusGenerated.md))
                        .clickable { onImage(url) }, contentScale = ContentScale.FillWidth)
            }
        }
    }
}
