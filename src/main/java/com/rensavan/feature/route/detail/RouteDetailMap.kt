/*
 * Shows the route path on a view-only map that fills the width at a fixed 300dp height with
 * rounded corners, and gives the map state the route's static map URL alongside the path points.
 */
package com.rensavan.feature.route.detail

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.feature.route.api.dto.RouteDetailDto
import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.route.map.SbMapMode
import com.rensavan.feature.route.map.SbMapState
import com.rensavan.feature.route.map.SbMapView

/**
 * Like RouteDetailInfo, it is a LazyItemScope extension, so it is meant to be placed as a lazy
 * list item.
 */
@Composable
internal fun androidx.compose.foundation.lazy.LazyItemScope.RouteDetailMap(path: List<LatLng>, route: RouteDetailDto) {
    SbMapView(
        state = SbMapState(
            path,
            staticMapUrl = route.staticMapUrl,
        ),
        mode = SbMapMode.View,
        modifier = Modifier
            .fillMaxWidth()
            .height(300.dp)
            .clip(RoundedCornerShape(SbRadiusGenerated.md)),
    )
}
