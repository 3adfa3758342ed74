/*
 * Draws one clickable search result row: a 48dp image slot, a weighted text column and an optional
 * pill label. The slot keeps its size and skeleton background even when avatarUrl is null, so the
 * placeholder holds the layout and the text does not shift. Every text is one line with an
 * ellipsis.
 */
package com.rensavan.feature.search

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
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
 * 搜索结果单行：左图（[circular] 为头像圆形，否则圆角封面）+ 标题 / 副信息 + 可选右侧标签。
 */
@Composable
internal fun SearchResultRow(
    title: String,
    subtitle: String?,
    avatarUrl: String?,
    circular: Boolean,
    trailingLabel: String? = null,
    onClick: () -> Unit,
) {
    // The shape clips the whole slot, so the image inside takes the same circle or rounded
    // corners.
    val imageShape = if (circular) CircleShape else RoundedCornerShape(SbRadiusGenerated.sm)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.sm),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
    ) {
        Box(
            Modifier
                .size(48.dp)
                .clip(imageShape)
                .background(SbColors.Functional.skeleton),
        ) {
            if (avatarUrl != null) {
                // Crop fills the 48dp square and trims the overflow, so non-square images keep
                // their ratio; the title doubles as the content description.
                AsyncImage(
                    model = avatarUrl,
                    contentDescription = title,
                    modifier = Modifier.size(48.dp),
                    contentScale = ContentScale.Crop,
                )
            }
        }
        // weight(1f) gives this column the leftover width, so long titles ellipsize while the
        // trailing label keeps its natural size.
        Column(Modifier.weight(1f)) {
            Text(
                title,
                color = SbColors.Neutral.ink,
                style = SbTypeGenerated.bodyLg,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // A null subtitle removes the second line and shortens the row, while an empty string
            // still takes a line.
            subtitle?.let {
                Text(
                    it,
                    color = SbColors.Neutral.ink3,
                    style = SbTypeGenerated.bodyMd,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        trailingLabel?.let {
            // The pill background is the brand color at 10% alpha, behind full-strength brand
            // text.
            Text(
                it,
                modifier = Modifier
                    .clip(RoundedCornerShape(SbRadiusGenerated.pill))
                    .background(SbColors.Brand.primary.copy(alpha = 0.1f))
                    .padding(horizontal = SbSpacingGenerated.sm, vertical = 2.dp),
                color = SbColors.Brand.primary,
                style = SbTypeGenerated.labelSm,
            )
        }
    }
}
