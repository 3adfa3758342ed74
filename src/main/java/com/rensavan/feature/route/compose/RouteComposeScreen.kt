/*
 * Builds the route-drawing screen: a map where each tap adds a waypoint, a collapsible bottom
 * form, and a save action in the top bar. Screen data comes from the view model's ui flow. Local
 * remembered state holds the fallback map center, the panel's expanded flag and the cover-upload
 * flag. Map taps go to model.addWaypoint with a remembered route planner, and the same planner is
 * handed to the bottom panel. Once the view model reports a created route id, the screen navigates
 * to that route's detail page.
 */
package com.rensavan.feature.route.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import androidx.compose.runtime.collectAsState
import coil3.compose.AsyncImage
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.profile.avatar.rememberAvatarPicker
import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.route.map.SbMapMode
import com.rensavan.feature.route.map.SbMapState
import com.rensavan.feature.route.map.SbMapView
import com.rensavan.feature.route.map.rememberRoutePlanner
import com.rensavan.feature.safety.location.LocationProvider
import org.koin.compose.viewmodel.koinViewModel
import org.koin.compose.koinInject

/**
 * 轨迹绘制页：点地图逐点加入轨迹，保存成功后跳转到轨迹详情。
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalLayoutApi::class)
@Composable
fun RouteComposeScreen(
    navController: NavController,
    model: RouteComposeViewModel = koinViewModel(),
) {
    // Recomposes whenever the view model's ui state changes, so every read of ui below reflects
    // the latest snapshot.
    val ui by model.ui.collectAsState()
    val planner = rememberRoutePlanner()
    val locationProvider: LocationProvider = koinInject()
    val initialCenter = remember { mutableStateOf<LatLng?>(null) }
    // Runs once when the screen enters composition. initialCenter stays null until the location
    // call finishes, and a failed lookup falls back to a fixed coordinate so the map still gets a
    // center.
    LaunchedEffect(Unit) {
        locationProvider.getCurrentLatLng()
            .onSuccess { initialCenter.value = LatLng(it.lat, it.lng) }
            .onFailure { initialCenter.value = LatLng(32.0600, 118.7800) }
    }
    // The bottom panel starts expanded, and BottomEditPanel flips this flag through onToggle.
    val panelExpanded = remember { mutableStateOf(true) }

    val coverUploading = remember { mutableStateOf(false) }
    // The picker reports upload progress through coverUploading and, on success, stores the
    // uploaded URL with model.setCover. A failed result gives null from getOrNull and leaves the
    // current cover unchanged.
    val pickCover = rememberAvatarPicker(
        onUploading = { coverUploading.value = it },
        onResult = { result ->
            result.getOrNull()?.let { url -> model.setCover(url) }
        },
        biz = "ACTIVITY_IMAGE",
    )

    // Keyed on createdRouteId, so it runs again when submit produces an id. popUpTo with inclusive
    // removes the compose entry, so pressing back on the detail page does not return to the
    // drawing screen.
    LaunchedEffect(ui.createdRouteId) {
        val createdRouteId = ui.createdRouteId
        if (createdRouteId != null) {
            navController.navigate("routes/$createdRouteId/detail") {
                popUpTo("routes/compose") { inclusive = true }
            }
        }
    }

    // Saving needs at least two path points, a non-blank name and a chosen sport. For example, one
    // tapped point with a name and a sport still leaves the button disabled.
    val canSave = ui.path.size >= 2 && ui.name.isNotBlank() && ui.sport != null

    // The map takes all the height the bottom surface leaves through weight(1f), and imePadding
    // lifts the form above the keyboard. initialCenter is passed as the map center only while the
    // path is empty; after that, center is null.
    SbScreenScaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("轨迹绘制", style = SbTypeGenerated.titleMd) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.Default.ArrowBack, "返回")
                    }
                },
                actions = {
                    TextButton(onClick = { model.submit() }, enabled = canSave && !ui.submitting) {
                        Text("保存", style = SbTypeGenerated.labelMd)
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = SbColors.Neutral.surface,
                ),
            )
        },
        containerColor = SbColors.Neutral.background,
    ) { pad ->
        Column(
            modifier = Modifier.fillMaxSize().padding(pad).imePadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // ===== 地图区 =====
            SbMapView(
                state = SbMapState(
                    path = ui.path,
                    waypoints = ui.waypoints,
                    center = if (ui.path.isEmpty()) initialCenter.value else null,
                ),
                mode = SbMapMode.Draw,
                userLocationEnabled = true,
                modifier = Modifier.fillMaxWidth().weight(1f),
                onMapClick = { latLng -> model.addWaypoint(latLng, planner) },
            )

            // ===== 底部参数表单 =====
            Surface(
                modifier = Modifier.fillMaxWidth(),
                color = SbColors.Neutral.surface,
                shadowElevation = 8.dp,
            ) {
                Column {
                    // Gets the same planner as the map's tap handler plus the picker launcher, and
                    // edits fields through the view model directly.
                    BottomEditPanel(
                        expanded = panelExpanded.value,
                        onToggle = { panelExpanded.value = !panelExpanded.value },
                        ui = ui,
                        vm = model,
                        planner = planner,
                        pickCover = pickCover,
                        uploadingCover = coverUploading.value,
                    )
                    // Shown under the form for as long as ui.submitting is true.
                    if (ui.submitting) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally).size(24.dp))
                }
            }
        }
    }
}

/** 封面上传按钮 / 预览 */
@Composable
internal fun CoverRow(cover: String?, uploading: Boolean, onClick: () -> Unit) {
    // Branch order matters: an upload in progress shows the spinner even when an older cover is
    // set, so the old preview is hidden until the new upload ends.
    when {
        uploading -> Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
        ) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = SbColors.Brand.primary,
                strokeWidth = 2.dp,
            )
            Text(
                "封面上传中…",
                style = SbTypeGenerated.bodyMd,
                color = SbColors.Neutral.ink3,
            )
        }
        // With a cover set, tapping anywhere on the preview reopens the picker through onClick.
        cover != null -> Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onClick() },
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
        ) {
            // Crop fills the fixed 160 dp box and trims the overflow instead of letterboxing the
            // image.
            AsyncImage(
                model = cover,
                contentDescription = "封面预览",
                modifier = Modifier
                    .fillMaxWidth()
                    .height(160.dp)
                    .clip(RoundedCornerShape(12.dp)),
                contentScale = ContentScale.Crop,
            )
            Text("点击更换封面", style = SbTypeGenerated.labelMd, color = SbColors.Brand.primary)
        }
        else -> TextButton(onClick = onClick, modifier = Modifier.fillMaxWidth()) {
            Text("＋ 添加封面（单图，不宜图集）", style = SbTypeGenerated.labelMd)
        }
    }
}

/**
 * Values from 1000 m up are rounded to the nearest 100 m and printed with one decimal. For 1250,
 * (1250 + 50) / 100 = 13, which prints as "1.3 km". For 9960, the same step gives 100, which
 * prints as "10.0 km". Anything below 1000, including negative values, prints as whole metres.
 */
internal fun formatDistance(m: Int): String = when {
    m >= 1000 -> "${(m + 50) / 100 / 10}.${((m + 50) / 100) % 10} km"
    else -> "$m m"
}
