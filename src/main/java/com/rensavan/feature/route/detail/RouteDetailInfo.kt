/*
 * Renders the text and image parts of a route detail screen: a header with the route name, sport
 * and difficulty chips, and meta rows for distance, city and favorites, plus a description body
 * and a cropped cover. The header combines the route DTO with the screen's UI state. The favorite
 * flag comes from the state, while the count comes from the DTO. Reading State.value during
 * composition makes the header recompose when that flag changes.
 */
package com.rensavan.feature.route.detail

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.Straighten
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbChip
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.route.api.dto.RouteDetailDto
import com.rensavan.feature.route.list.difficultyLabel
import com.rensavan.feature.route.list.formatKm
import com.rensavan.feature.route.list.sportLabel

/**
 * Declared as a LazyItemScope extension, so it can only be called from inside a lazy list item.
 */
@Composable
internal fun androidx.compose.foundation.lazy.LazyItemScope.RouteDetailInfo(route: RouteDetailDto, uiState: State<RouteDetailUiState>) {
    Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
        Text(route.name, style = SbTypeGenerated.titleMd, color = SbColors.Neutral.ink)
        Row(horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
            SbChip(sportLabel(route.sportType))
            SbChip(difficultyLabel(route.difficulty))
        }
        MetaRow(icon = Icons.Filled.Straighten, label = formatKm(route.distanceM))
        // The city row is skipped both when city is null and when it is blank, so a value like "
        // " adds no row.
        route.city?.takeIf { it.isNotBlank() }?.let { city ->
            MetaRow(icon = Icons.Filled.LocationOn, label = city)
        }
        // Icon and tint both follow isFavorited, while the label is the DTO count plus a suffix,
        // e.g. favoritesCount 12 gives "12 次收藏".
        MetaRow(
            icon = if (uiState.value.isFavorited) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
            label = "${route.favoritesCount} 次收藏",
            tint = if (uiState.value.isFavorited) SbColors.Brand.primary else SbColors.Neutral.ink3,
        )
    }
}

/** 路线简介正文。 */
@Composable
internal fun RouteDetailDescription(text: String) {
    Text(text, style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink2)
}

/** 路线封面图：整宽裁切，md 圆角。 */
@Composable
internal fun RouteDetailCover(url: String) {
    // Crop scales the image to cover the full width and the 180dp height, cutting off whatever
    // overflows, and the clip then rounds the corners.
    AsyncImage(
        model = url,
        contentDescription = "封面",
        modifier = Modifier
            .fillMaxWidth()
            .height(180.dp)
            .clip(RoundedCornerShape(SbRadiusGenerated.md)),
        contentScale = ContentScale.Crop,
    )
}
