/*
 * Renders a chat message that carries a location, plus a full-screen viewer for one coordinate.
 * ChatLocationBubble turns a payload string and an optional thumbnail URL into a fixed-width,
 * tappable card and passes taps to the caller's onClick. LocationViewerOverlay places a view-mode
 * map under a translucent title bar whose back button calls onDismiss. The two functions share no
 * state, so the caller decides what a tap on the bubble opens.
 */
package com.rensavan.feature.common.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.IconButton
import androidx.compose.material3.Icon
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
import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.route.map.SbMapMode
import com.rensavan.feature.route.map.SbMapState
import com.rensavan.feature.route.map.SbMapView

/** 位置气泡：地图缩略图（无缩略图时显示占位图标）+ pin 图标 + 位置名称。 */
@Composable
fun ChatLocationBubble(payloadBody: String, thumbnailUrl: String?, isOwn: Boolean, onClick: () -> Unit) {
    val location = parseLocation(payloadBody)
    // Falls back to the generic label when parseLocation returns null or a location with a null
    // name.
    val name = location?.name ?: "位置"
    Column(
        modifier = Modifier
            .width(210.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(SbColors.Neutral.surface)
            .clickable(onClick = onClick),
    ) {
        // Both branches are full width and 104dp tall, so the card keeps the same height with or
        // without a thumbnail. A null URL shows the placeholder, and any non-null URL goes
        // straight to AsyncImage.
        if (thumbnailUrl != null) {
            // Crop scales the image to fill the whole 210dp by 104dp strip and trims the edges
            // that overflow, so no bars appear around it.
            AsyncImage(
                model = thumbnailUrl,
                contentDescription = "位置缩略图",
                modifier = Modifier
                    .fillMaxWidth()
                    .height(104.dp),
                contentScale = ContentScale.Crop,
            )
        } else {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(104.dp)
                    .background(SbColors.Functional.skeleton),
                contentAlignment = Alignment.Center,
            ) {
                // This larger pin stands in for the thumbnail. It is centred on the
                // skeleton-coloured box.
                Icon(Icons.Filled.Place, contentDescription = "位置", tint = SbColors.Brand.primary, modifier = Modifier.size(36.dp))
            }
        }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The small pin has a null description, so accessibility services skip it and read the
            // name Text beside it.
            Icon(Icons.Filled.Place, contentDescription = null, tint = SbColors.Brand.primary, modifier = Modifier.size(14.dp))
            Spacer(Modifier.width(4.dp))
            // Keeping the name to one line with an ellipsis stops a long name from making the card
            // taller.
            Text(name, color = SbColors.Neutral.ink, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

@Composable
fun LocationViewerOverlay(lat: Double, lng: Double, name: String, onDismiss: () -> Unit, markerLabel: String? = null) {
    // The map is declared first and fills the Box, so the Row declared after it is drawn on top.
    Box(Modifier.fillMaxSize().background(SbColors.Neutral.background)) {
        // Both path points and the center use the same coordinate, so the map shows only this one
        // location.
        SbMapView(
            state = SbMapState(
                path = listOf(LatLng(lat, lng), LatLng(lat, lng)),
                center = LatLng(lat, lng),
            ),
            mode = SbMapMode.View,
            modifier = Modifier.fillMaxSize(),
        )
        // systemBarsPadding keeps the back button and title clear of the system bars. The surface
        // colour at 0.92 alpha still lets the map show faintly behind the bar.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .systemBarsPadding()
                .background(SbColors.Neutral.surface.copy(alpha = 0.92f)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onDismiss) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "返回", tint = SbColors.Neutral.ink)
            }
            // The end padding keeps the name off the screen edge, and the single-line ellipsis
            // keeps the bar one line high.
            Text(name, color = SbColors.Neutral.ink, modifier = Modifier.padding(end = 16.dp), maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}
