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
    val ui by model.ui.collectAsState()
    // The remembered planner is passed with each map click, so every added waypoint goes through
    // the same planner instance.
    val planner = rememberRoutePlanner()
    val locationProvider: LocationProvider = koinInject()
    // Stays null until the location lookup finishes. The map only gets this center while the path
    // is empty, so it never recenters after the first point is placed.
    val initialCenter = remember { mutableStateOf<LatLng?>(null) }
    // Keyed on Unit, so the lookup runs once each time this screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        locationProvider.getCurrentLatLng()
            .onSuccess { initialCenter.value = LatLng(it.lat, it.lng) }
            .onFailure { initialCenter.value = LatLng(32.0600, 118.7800) }
    }
    val panelExpanded = remember { mutableStateOf(true) }

    val coverUploading = remember { mutableStateOf(false) }
    // Reuses the avatar picker for the cover. A failed upload is dropped by getOrNull, so the
    // current cover stays as it was, and only the local spinner flag changes.
    val pickCover = rememberAvatarPicker(
        onUploadingChange = { coverUploading.value = it },
        onResult = { result ->
            result.getOrNull()?.let { url -> model.setCover(url) }
        },
    )

    // Keyed on createdRouteId, so this reruns only when the id changes. On the first run the id is
    // null and nothing happens.
    LaunchedEffect(ui.createdRouteId) {
        val createdRouteId = ui.createdRouteId
        if (createdRouteId != null) {
            navController.navigate("routes/$createdRouteId/detail") {
                // Removing the compose screen inclusively means pressing back from the detail page
                // does not reopen the drawing screen after a save.
                popUpTo("routes/compose") { inclusive = true }
            }
        }
    }

    // Saving needs at least two points to form a segment, a non-blank name and a chosen sport. The
    // top-bar save button also stays disabled while a save is in flight.
    val canSave = ui.path.size >= 2 && ui.name.isNotBlank() && ui.sport != null

    SbScreenScaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text("轨迹绘制", style = SbTypeGenerated.titleLg) },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(Icons.Default.ArrowBack, "返回")
                    }
                },
                actions = {
                    TextButton(onClick = { model.save() }, enabled = canSave && !ui.saving) {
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
                Column(
                    Modifier.padding(SbSpacingGenerated.md),
                    verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                ) {
                    // Mode hint row + undo / clear row
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                    ) {
                        Text(
                            "点 地图 开始 撒立项",
                            style = SbTypeGenerated.bodyMd,
                            color = SbColors.Neutral.ink3,
                            modifier = Modifier.weight(1f),
                        )
                        // Undo and clear act on path vertices, so both are disabled while the path
                        // is empty.
                        TextButton(onClick = { model.undoLastVertex() }, enabled = ui.path.isNotEmpty()) {
                            Text("撤销")
                        }
                        TextButton(onClick = { model.clearAll() }, enabled = ui.path.isNotEmpty()) {
                            Text("清空", color = SbColors.Semantic.error)
                        }
                    }

                    // Last segment warning banner
                    if (ui.lastSegmentWarning) {
                        Surface(
                            color = SbColors.Semantic.warningSurface,
                            shape = RoundedCornerShape(8.dp),
                        ) {
                            Text(
                                "上一段已避开海 · 模式线路",
                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
                                style = SbTypeGenerated.labelMd,
                                color = SbColors.Semantic.onWarningSurface,
                            )
                        }
                    }
                    ui.error?.let { msg ->
                        Text(msg, color = SbColors.Semantic.error, style = SbTypeGenerated.bodyMd)
                    }

                    // The form only appears once there are at least two points, the same minimum
                    // canSave requires.
                    if (ui.path.size >= 2) {
                        // Expandable form
                        Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)) {
                            // Tapping the whole header row toggles the panel. Collapsing it also
                            // hides the bottom save button, but the top-bar save stays available.
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier.fillMaxWidth().clickable { panelExpanded.value = !panelExpanded.value },
                            ) {
                                Text(
                                    "名称 *",
                                    style = SbTypeGenerated.labelMd,
                                    modifier = Modifier.weight(1f),
                                )
                                Icon(
                                    if (panelExpanded.value) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                                    null,
                                )
                            }
                            if (panelExpanded.value) {
                                // The length hint only shows for non-blank names shorter than 3
                                // characters. A blank name shows no error here, and canSave alone
                                // blocks it.
                                OutlinedTextField(
                                    value = ui.name,
                                    onValueChange = { model.setName(it) },
                                    modifier = Modifier.fillMaxWidth(),
                                    singleLine = true,
                                    placeholder = { Text("如：云南川茶 Day1") },
                                    isError = ui.name.length < 3 && ui.name.isNotBlank(),
                                    supportingText = {
                                        if (ui.name.length < 3 && ui.name.isNotBlank()) {
                                            Text("请至少输入 3 个字符")
                                        }
                                    },
                                )

                                Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
                                    Text("运动 *", style = SbTypeGenerated.labelMd)
                                    FlowRow(
                                        modifier = Modifier.fillMaxWidth(),
                                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                                        verticalArrangement = Arrangement.spacedBy(8.dp),
                                    ) {
                                        // ui.sport holds the api name string, so a chip counts as
                                        // selected by comparing it to kind.apiName, while setSport
                                        // receives the whole kind.
                                        SportKind.entries.forEach { kind ->
                                            val selected = ui.sport == kind.apiName
                                            FilterChip(
                                                selected = selected,
                                                onClick = { model.setSport(kind) },
                                                label = { Text(kind.displayCn) },
                                            )
                                        }
                                    }
                                }

                                OutlinedTextField(
                                    value = ui.notes,
                                    onValueChange = { model.setNotes(it) },
                                    modifier = Modifier.fillMaxWidth(),
                                    singleLine = false,
                                    label = { Text("简介", style = SbTypeGenerated.labelMd) },
                                    placeholder = { Text("如：云台 + 梯田 · 适合拍照党") },
                                    minLines = 2,
                                )

                                // Cover 单图上传
                                CoverRow(
                                    cover = ui.cover,
                                    uploading = coverUploading.value,
                                    onClick = pickCover,
                                )

                                // Draft status preview
                                Surface(
                                    color = SbColors.Neutral.surfaceAlt,
                                    shape = RoundedCornerShape(SbRadiusGenerated.sm),
                                ) {
                                    Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
                                        // The count shown is path vertices, the same list undo and
                                        // clear work on.
                                        Text(
                                            "草稿 · ${ui.path.size} 个点",
                                            style = SbTypeGenerated.bodyMd,
                                        )
                                        Text(
                                            "公开发布将签名模型（UC-3：默认动险＋榜） · 撤销前请点保存",
                                            style = SbTypeGenerated.bodyMd,
                                            color = SbColors.Neutral.ink3,
                                        )
                                    }
                                }
                            }
                        }

                        if (panelExpanded.value) {
                            Button(
                                onClick = { model.save() },
                                enabled = !ui.saving,
                                modifier = Modifier.fillMaxWidth(),
                            ) {
                                Text("保存")
                            }
                        }
                    } else {
                        // 还没画线：中央空状态
                        Text(
                            "点击地图开始标记第一个点",
                            style = SbTypeGenerated.bodyMd,
                            color = SbColors.Neutral.ink3,
                            modifier = Modifier.fillMaxWidth(),
                            textAlign = androidx.compose.ui.text.style.TextAlign.Center,
                        )
                    }

                    // Shown below the form whenever a save is in flight, whether the panel is open
                    // or not.
                    if (ui.saving) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally).size(24.dp))
                }
            }
        }
    }
}

/** 封面上传按钮 / 预览 */
@Composable
private fun CoverRow(cover: String?, uploading: Boolean, onClick: () -> Unit) {
    // Uploading is checked first, so during a replacement upload the spinner shows instead of the
    // old cover.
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
        // Tapping the preview opens the picker again to replace the single cover image.
        cover != null -> Column(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onClick() },
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
        ) {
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

private fun formatDistance(m: Int): String = when {
    // Rounds to the nearest 100 m and prints one decimal, using integer maths only. For 1234 m,
    // (1234 + 50) / 100 = 12, giving "1.2 km"; for 1950 m it gives 20, which is "2.0 km". Values
    // below 1000, including negatives, print as whole metres.
    m >= 1000 -> "${(m + 50) / 100 / 10}.${((m + 50) / 100) % 10} km"
    else -> "$m m"
}
