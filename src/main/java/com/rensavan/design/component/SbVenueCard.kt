/*
 * Draws one venue card as a composable: a rounded column with an image strip on top and a two-line
 * text block below. The caller's modifier comes first, then the card's own width, clipping and
 * background. A click handler is attached only when a callback is passed. The second text line
 * shows either the subtitle or a line built from distance and price.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

/**
 * SbVenueCard — 场馆列表卡片（宽 160dp，radius.md）。
 * 图片 88dp（约 16:9），正文 padding 使用 spacing.md。
 * imageUrl=null 时显示同尺寸灰块，不跑图片请求。
 */
@Composable
fun SbVenueCard(
    name: String,
    distance: String,
    price: String,
    modifier: Modifier = Modifier,
    imageUrl: String? = null,
    subtitle: String? = null,
    onClick: (() -> Unit)? = null,
) {
    // The same shape feeds both clip and background, so the cropped image corners follow the
    // card's rounded outline as well as the fill.
    val shape = RoundedCornerShape(SbRadiusGenerated.md)
    // When onClick is null, no clickable modifier is added, so the card has no ripple and no click
    // semantics.
    Column(
        modifier = modifier
            // 列表卡片
            .width(160.dp)
            .clip(shape)
            .background(SbColors.Neutral.surface, shape)
            .then(if (onClick != null) Modifier.clickable { onClick() } else Modifier),
    ) {
        // 图片区域（≤16:9，约 88dp）
        if (imageUrl != null) {
            // A null contentDescription marks the image as decorative for accessibility; Crop
            // fills the full 88dp strip and trims the overflow.
            AsyncImage(
                model = imageUrl,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(88.dp),
                contentScale = ContentScale.Crop,
            )
        } else {
            // 灰块：不跑图片请求
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(88.dp)
                    .background(SbColors.Functional.skeleton),
            )
        }

        Column(modifier = Modifier.padding(SbSpacingGenerated.md)) {
            // minLines and maxLines are both 2, so a short name still takes two lines and cards in
            // a row keep the same height.
            Text(
                text = name,
                style = SbTypeGenerated.bodyLg,
                color = SbColors.Neutral.ink,
                maxLines = 2,
                minLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // A non-null subtitle replaces the whole line; otherwise distance "1.2km" and price
            // "80" give "1.2km · 80".
            Text(
                text = subtitle ?: "$distance · $price",
                style = SbTypeGenerated.labelMd,
                color = SbColors.Neutral.ink3,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 2.dp),
            )
        }
    }
}
