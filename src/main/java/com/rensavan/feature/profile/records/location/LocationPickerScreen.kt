/*
 * Lets the user choose a location by panning a map under a fixed centre pin, then returns a
 * PickedLocation through onConfirm. The map reports each settled camera position into
 * currentCenter, which triggers reverse geocoding for the address and the nearby POI list.
 * Programmatic moves (search suggestion, POI tap, recenter button) all go through flyTo, which
 * writes mapCenter together with the name anchor and the pending fly target. The camera-settled
 * callback then passes those values to decideOnCameraSettled to decide whether the picked name
 * survives the move. Separate LaunchedEffects handle initial auto-locate with retries, debounced
 * search suggestions and auto-dismissing notices, all sharing the remembered MutableState holders.
 */
package com.rensavan.feature.profile.records.location

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbButton
import com.rensavan.design.generated.SbElevationGenerated
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.route.map.SbMapMode
import com.rensavan.feature.route.map.SbMapState
import com.rensavan.feature.route.map.SbMapView
import com.rensavan.feature.safety.location.LocationProvider
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import kotlin.math.abs

/**
 * 选点页：拖动地图让居中大头针对准目标来选点。
 *
 *  - 中：固定大头针。
 *  - 顶：取消按钮（showRecenter=true 时显示）+ 搜索框（GeoSearch 支持时显示）及下拉建议。
 *  - 右下：定位按钮，复位到用户当前位置。
 *  - 底：选中地名 + 地址 + POI 候选列表 + [使用此位置] 按钮。
 *
 * 数据流：
 *   camera 移动 → onCameraSettled → `currentCenter` 更新 → 反向地理编码刷新地址与 POI。
 *   程序化定位统一走 [flyTo]：写锚点 / pendingFlyTarget + mapCenter=target。
 */
private const val SUGGEST_DEBOUNCE_MS = 300L
/**
 * A notice stays for this long. The dismiss effect is keyed on the message text, so setting the
 * same message again while it is still shown does not restart the timer.
 */
private const val NOTICE_AUTO_DISMISS_MS = 3000L
/**
 * With 3 attempts and a 2000 ms gap there are only two waits, because no delay follows the last
 * attempt. The failure notice therefore appears about 4 s plus the provider call times after the
 * screen opens.
 */
private const val INITIAL_LOCATE_ATTEMPTS = 3
private const val INITIAL_LOCATE_RETRY_MS = 2_000L
// 大头针尺寸与上移量（让针尖对准地图中心）。
private val PIN_SIZE = 40.dp
/**
 * Exactly minus half of PIN_SIZE, so these two values must change together.
 */
private val PIN_OFFSET_Y = (-20).dp

// 圆形浮动按钮尺寸（取消 / 定位共用）。
private val RECENTER_SIZE = 48.dp
// 定位按钮离底部的距离，避免叠进底部选点卡。
private val RECENTER_BOTTOM_INSET = 280.dp

// suggestions / pois 列表的高度上限。
private val SUGGESTION_MAX_HEIGHT = 260.dp
/**
 * Caps the POI list so the bottom card does not grow over the map; longer lists scroll.
 */
private val POI_MAX_HEIGHT = 180.dp
private val POI_ICON_SIZE = 18.dp

/**
 * location may be null or lack coordinates, and either case triggers auto-locate. permission is
 * the key of the auto-locate effect, so passing a different value restarts that effect.
 */
@Composable
fun LocationPickerScreen(
    location: PickedLocation?,
    onConfirm: (PickedLocation) -> Unit,
    onCancel: () -> Unit,
    permission: HostLocationPermission = HostLocationPermission.Unmanaged,
    // 为 true 时在左上角显示取消按钮。
    showRecenter: Boolean = false,
) {
    // Both services are resolved from Koin. search.supported gates every geocoding call as well as
    // the search box and dropdown.
    val search: GeoSearch = koinInject()
    val locationProvider: LocationProvider = koinInject()
    val scope = rememberCoroutineScope()

    // 初始 center：location 带完整坐标时用之，否则为 null（开页自动定位）。
    // pickedName 取 location 的非空白名字，否则为 null；currentCenter 由地图回调填充，初始 null。
    val initialCenter = location?.let {
        // Both coordinates are required. A location that has only one of them falls back to
        // auto-locate, exactly as null does.
        val lat = it.lat; val lng = it.lng
        if (lat != null && lng != null) LatLng(lat, lng) else null
    }
    // mapCenter is what the screen pushes into the map and changes only on programmatic moves.
    // currentCenter is what the map reports back after each drag or fly, so the two can disagree.
    val mapCenter = remember { mutableStateOf(initialCenter) }
    val currentCenter = remember { mutableStateOf<LatLng?>(null) }
    // Seeded with initialCenter so that a name passed in through location is anchored at its own
    // coordinate when the first camera settle is checked.
    val pickedNameAnchor = remember { mutableStateOf(initialCenter) }
    val pendingFlyTarget = remember { mutableStateOf(initialCenter) }

    val lastAddress = remember { mutableStateOf<String?>(null) }
    // A blank name counts as no name.
    val pickedName = remember { mutableStateOf(location?.name?.takeIf { it.isNotBlank() }) }
    // 反向地理编码得到的周边 POI，作底部候选列表。
    val pois = remember { mutableStateListOf<GeoPoi>() }
    val query = remember { mutableStateOf("") }
    val suggestions = remember { mutableStateListOf<GeoPoi>() }
    val showSuggestions = remember { mutableStateOf(false) }
    // A single slot, so a new message replaces any message still on screen.
    val notice = remember { mutableStateOf<String?>(null) }

    // ① 自动定位：最多尝试 INITIAL_LOCATE_ATTEMPTS 次，失败间隔 INITIAL_LOCATE_RETRY_MS；
    // 每次请求前后都检查 shouldAttemptAutoLocate，已有中心时停止。全部失败给出提示。
    LaunchedEffect(permission) {
        // The check runs both before and after getCurrentLatLng. The call suspends, and a search
        // or POI pick can set mapCenter meanwhile, so the second check stops a late reading from
        // overwriting it.
        repeat(INITIAL_LOCATE_ATTEMPTS) { attempt ->
            if (!shouldAttemptAutoLocate(permission, mapCenter.value != null)) return@LaunchedEffect
            val result = locationProvider.getCurrentLatLng()
            if (!shouldAttemptAutoLocate(permission, mapCenter.value != null)) return@LaunchedEffect
            if (result.isSuccess) {
                // A success whose value is null still ends the effect, with no centre set and no
                // notice shown.
                result.getOrNull()?.let { reading -> mapCenter.value = LatLng(reading.lat, reading.lng) }
                return@LaunchedEffect
            }
            if (attempt < INITIAL_LOCATE_ATTEMPTS - 1) delay(INITIAL_LOCATE_RETRY_MS)
        }
        // Reached only when every attempt failed without returning early.
        notice.value = "未能获取当前位置，可手动拖动地图选点"
    }

    // ② 地图中心变化 → 反向地理编码，刷新地址与 POI 候选。
    LaunchedEffect(currentCenter.value) {
        // Keyed on currentCenter, so a newer settle cancels a reverse geocode still in flight.
        // Nothing runs before the map's first callback.
        val center = currentCenter.value ?: return@LaunchedEffect
        // GeoSearch 不支持时不调用。
        if (!search.supported) return@LaunchedEffect
        search.reverseGeocode(center)
            .onSuccess { geo ->
                lastAddress.value = geo.address
                // Clear then addAll, so the list holds only the newest result. On failure the
                // previous address and POIs stay in place.
                pois.clear(); pois.addAll(geo.pois)
            }
            .onFailure { notice.value = "地址解析不可用，可手动选点" }
    }

    // 搜索建议：搜索词变化 → 防抖 [SUGGEST_DEBOUNCE_MS] → 前向地理编码。
    // 空白搜索词或不支持 GeoSearch 时清空并收起建议。
    LaunchedEffect(query.value) {
        // A blank query or unsupported search clears the dropdown immediately, skipping the
        // debounce.
        if (query.value.isBlank() || !search.supported) { suggestions.clear(); showSuggestions.value = false; return@LaunchedEffect }
        // Each keystroke changes the key and cancels this coroutine during the delay, so only a
        // query left unchanged for 300 ms reaches suggest. For example, three characters typed 100
        // ms apart produce one request, 300 ms after the last character.
        delay(SUGGEST_DEBOUNCE_MS)
        search.suggest(query.value).onSuccess { list ->
            suggestions.clear()
            suggestions.addAll(list)
            showSuggestions.value = list.isNotEmpty()
        }.onFailure { suggestions.clear(); showSuggestions.value = false }
    }

    // 提示 [NOTICE_AUTO_DISMISS_MS] 后自动消失。
    LaunchedEffect(notice.value) {
        // When this effect sets notice back to null, it reruns with null and does nothing.
        if (notice.value != null) {
            delay(NOTICE_AUTO_DISMISS_MS)
            notice.value = null
        }
    }

    // Recomputed on every recomposition from the picked name and the last address. It serves as
    // the card title and as the name passed to onConfirm.
    val selectedName = resolveSelectedName(pickedName.value, lastAddress.value)
    // 选点卡仅顶部两角圆角。
    val sheetShape = RoundedCornerShape(topStart = SbRadiusGenerated.lg, topEnd = SbRadiusGenerated.lg)
    // 全屏 Box：地图充满背景 + 浮层（大头针/按钮/搜索）+ 底部选点卡。
    Box(modifier = Modifier.fillMaxSize()) {
        // A new SbMapState is built from mapCenter on every recomposition. User drags never write
        // mapCenter; they only come back through onCameraSettled.
        SbMapView(
            state = SbMapState(center = mapCenter.value),
            mode = SbMapMode.View,
            userLocationEnabled = true,
            modifier = Modifier.fillMaxSize(),
            // 相机停下 → 更新 currentCenter，并按 decideOnCameraSettled 决定是否保留已选地名。
            onCameraSettled = { c ->
                currentCenter.value = c
                val decision = decideOnCameraSettled(c, pendingFlyTarget.value, pickedNameAnchor.value)
                pendingFlyTarget.value = decision.pendingFlyTarget
                if (!decision.keepPickedName) {
                    // Dropping the name also hides the address subtitle, which needs a non-null
                    // pickedName.
                    pickedName.value = null
                    pickedNameAnchor.value = null
                }
            },
            showPickedPin = false,
            zoom = 16f,
        )
        // 固定居中大头针。
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            // Drawn in an overlay above the map, centred in the full-screen box, so it stays put
            // while the map pans beneath it.
            Icon(
                imageVector = Icons.Filled.Place,
                contentDescription = "选点",
                // 上移半个图标高度，让针尖对准地图中心。
                modifier = Modifier
                    .size(PIN_SIZE)
                    .offset(y = PIN_OFFSET_Y),
                tint = SbColors.Brand.primary,
            )
        }
        // 顶部浮动行：[取消] + 搜索框，下方可选的搜索建议。
        if (showRecenter || search.supported) {
            // Shown when at least one of the two controls exists.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.md),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    if (showRecenter) {
                        Surface(
                            modifier = Modifier
                                .size(RECENTER_SIZE)
                                .shadow(SbElevationGenerated.lv2_dp, CircleShape),
                            shape = CircleShape,
                            color = SbColors.Neutral.surface,
                        ) {
                            IconButton(onClick = onCancel) {
                                Icon(imageVector = Icons.Filled.Close, contentDescription = "取消")
                            }
                        }
                        // The gap is added only when both the cancel button and the search box are
                        // present.
                        if (search.supported) Spacer(Modifier.width(SbSpacingGenerated.sm))
                    }
                    if (search.supported) {
                        val searchShape = RoundedCornerShape(SbRadiusGenerated.md)
                        Surface(
                            modifier = Modifier
                                .weight(1f)
                                .shadow(SbElevationGenerated.lv2_dp, searchShape),
                            shape = searchShape,
                            color = SbColors.Neutral.surface,
                        ) {
                            TextField(
                                value = query.value,
                                onValueChange = { query.value = it },
                                modifier = Modifier.fillMaxWidth(),
                                singleLine = true,
                            )
                        }
                    }
                }
                // 下拉建议（限高可滚）。
                if (search.supported && showSuggestions.value) {
                    val suggestionShape = RoundedCornerShape(SbRadiusGenerated.md)
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = SbSpacingGenerated.sm)
                            .shadow(SbElevationGenerated.lv2_dp, suggestionShape),
                        shape = suggestionShape,
                        color = SbColors.Neutral.surface,
                    ) {
                        LazyColumn(modifier = Modifier.heightIn(max = SUGGESTION_MAX_HEIGHT)) {
                            items(suggestions) { poi ->
                                val label = poi.name.ifBlank { poi.address }
                                PoiRow(
                                    title = label,
                                    subtitle = poi.address,
                                    onClick = {
                                        query.value = label
                                        showSuggestions.value = false
                                        // 选中建议 → 记下地名并飞到该点。
                                        flyTo(pickedNameAnchor, currentCenter, pendingFlyTarget, mapCenter, poi.location, keepPickedName = true)
                                        pickedName.value = label
                                    },
                                    modifier = Modifier,
                                )
                            }
                        }
                    }
                }
            }
        }
        // 右下角浮动「定位」按钮：复位到当前位置。离底部取 RECENTER_BOTTOM_INSET，免得叠进底部选点卡。
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = SbSpacingGenerated.lg, bottom = RECENTER_BOTTOM_INSET),
        ) {
            val recenterShape = RoundedCornerShape(SbRadiusGenerated.pill)
            Surface(
                modifier = Modifier
                    .size(RECENTER_SIZE)
                    .shadow(SbElevationGenerated.lv2_dp, recenterShape)
                    .clickable {
                        // Runs in the composition's scope, so it is cancelled if the screen leaves
                        // composition.
                        scope.launch {
                            val reading = locationProvider.getCurrentLatLng().getOrNull()
                            if (reading != null) {
                                // keepPickedName=false clears the anchor and the pending target,
                                // so the next camera settle is expected to drop any picked name.
                                flyTo(pickedNameAnchor, currentCenter, pendingFlyTarget, mapCenter, LatLng(reading.lat, reading.lng), keepPickedName = false)
                            } else {
                                // Same message as the failed auto-locate, shown when a single
                                // reading fails. The button does not retry.
                                notice.value = "未能获取当前位置，可手动拖动地图选点"
                            }
                        }
                    },
                shape = recenterShape,
                color = SbColors.Neutral.surface,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    Icon(
                        imageVector = Icons.Filled.MyLocation,
                        contentDescription = "重新定位",
                        tint = SbColors.Brand.primary,
                        modifier = Modifier.size(SbSpacingGenerated.xl),
                    )
                }
            }
        }
        // 短暂提示，位于顶部按钮行下方。
        notice.value?.let { msg ->
            Surface(
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .statusBarsPadding()
                    .padding(start = SbSpacingGenerated.lg, top = RECENTER_SIZE + SbSpacingGenerated.xxl, end = SbSpacingGenerated.lg),
                shape = RoundedCornerShape(SbRadiusGenerated.sm),
                color = SbColors.Neutral.surface,
            ) { Text(msg, modifier = Modifier.padding(SbSpacingGenerated.md), color = SbColors.Neutral.ink, style = SbTypeGenerated.bodyMd) }
        }
        // 底部选点卡：选中地名 + 地址 + POI 候选列表 + [使用此位置]。
        Surface(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .shadow(SbElevationGenerated.lv3_dp, sheetShape),
            shape = sheetShape,
            color = SbColors.Neutral.surface,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .systemBarsPadding()
                    .padding(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.md),
            ) {
                Text(
                    text = selectedName,
                    color = SbColors.Neutral.ink,
                    style = SbTypeGenerated.titleMd,
                )
                // 已选地名时，副标显示地址。
                val address = lastAddress.value
                // The address is shown only under a picked name.
                if (address != null && pickedName.value != null) {
                    Text(
                        text = address,
                        modifier = Modifier.padding(top = SbSpacingGenerated.xs),
                        color = SbColors.Neutral.ink3,
                        style = SbTypeGenerated.bodyMd,
                    )
                }
                // Rows come from the latest reverse geocode, not from search suggestions.
                if (pois.isNotEmpty()) {
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(max = POI_MAX_HEIGHT)
                            .padding(top = SbSpacingGenerated.sm),
                    ) {
                        // A row is highlighted when pickedName equals its label, so two POIs with
                        // the same label would both highlight.
                        items(pois) { p ->
                            PoiRow(
                                title = p.name.ifBlank { p.address },
                                subtitle = if (p.name.isNotBlank()) p.address else "",
                                selected = pickedName.value == (p.name.ifBlank { p.address }),
                                onClick = {
                                    pickedName.value = p.name.ifBlank { p.address }
                                    pickedNameAnchor.value = p.location
                                    // 地图中心已在该 POI 附近时直接设置中心，否则飞过去。
                                    val c = currentCenter.value
                                    if (c != null
                                        && abs(c.lat - p.location.lat) <= 1e-4
                                        && abs(c.lng - p.location.lng) <= 1e-4) {
                                        // Within 1e-4 degrees on both axes (about 11 m of
                                        // latitude), mapCenter is written directly, and
                                        // pendingFlyTarget is left as it is. For example, a centre
                                        // at lat 31.23040 and a POI at 31.23048 differ by 0.00008,
                                        // so this branch is taken. Writing a value equal to the
                                        // current mapCenter causes no state change under
                                        // mutableStateOf's default structural-equality policy.
                                        mapCenter.value = p.location
                                    } else {
                                        // Farther away, flyTo re-records the anchor and computes a
                                        // pending target from the current centre.
                                        flyTo(pickedNameAnchor, currentCenter, pendingFlyTarget, mapCenter, p.location, keepPickedName = true)
                                    }
                                },
                            )
                        }
                    }
                }
                Spacer(Modifier.height(SbSpacingGenerated.md))
                // [使用此位置] 取地图当前中心；尚无回调时退回 mapCenter。
                SbButton(
                    "使用此位置",
                    onClick = {
                        val c = currentCenter.value ?: mapCenter.value
                        if (c != null) {
                            // Uses the live camera centre, so a drag after picking a POI confirms
                            // the dragged spot under whatever name selectedName resolves to.
                            onConfirm(PickedLocation(selectedName, c.lat, c.lng))
                        } else {
                            // Reached when no coordinates were passed in, auto-locate has not
                            // succeeded, and the map has not reported a centre yet.
                            notice.value = "地图尚未就绪"
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                )
            }
        }
    }
}

/**
 * 让地图飞到 [lng]。
 *
 *  - [keepPickedName]=true：把 [lng] 记为地名锚点，并按当前中心计算 pendingFlyTarget。
 *  - [keepPickedName]=false：清空锚点与 pendingFlyTarget。
 *
 * 目标与当前 mapCenter 相同时做一次微小纬度偏移，确保状态真正变化、地图重新居中。
 */
internal fun flyTo(
    pickedNameAnchor: MutableState<LatLng?>,
    currentCenter: MutableState<LatLng?>,
    pendingFlyTarget: MutableState<LatLng?>,
    mapCenter: MutableState<LatLng?>,
    lng: LatLng,
    keepPickedName: Boolean,
) {
    // In this branch the target becomes the name anchor, and pendingFlyTargetFor derives the
    // pending target from the target and the last reported centre.
    if (keepPickedName) {
        pickedNameAnchor.value = lng
        pendingFlyTarget.value = pendingFlyTargetFor(lng, currentCenter.value)
    } else {
        pickedNameAnchor.value = null
        pendingFlyTarget.value = null
    }
    // Writing an equal value into a structurally compared state would not notify the map. After a
    // drag, mapCenter still holds the old target, so recentering to that same spot would otherwise
    // do nothing. For example, with mapCenter at (31.2, 121.4), a drag followed by a recenter to
    // the same reading writes lat 31.200000001 instead. A second fly to the same point compares
    // against the nudged value, so it writes the exact point and still changes state.
    mapCenter.value = if (lng == mapCenter.value) {
        lng.copy(lat = lng.lat + CAMERA_NUDGE_DEG)
    } else {
        lng
    }
}

/**
 * 目标与当前 mapCenter 相同时的纬度微调量，确保状态变化触发地图重新居中。
 */
private const val CAMERA_NUDGE_DEG = 1e-9

/**
 * The caller's modifier comes first in the chain, and the whole row is clickable. Selected rows
 * get a tinted background and a brand-coloured icon.
 */
@Composable
internal fun PoiRow(
    title: String,
    subtitle: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .background(if (selected) SbColors.Brand.primarySoft.copy(alpha = 0.18f) else SbColors.Neutral.surface)
            .padding(horizontal = SbSpacingGenerated.sm, vertical = SbSpacingGenerated.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Decorative only: a null contentDescription keeps screen readers on the text.
        Icon(
            imageVector = Icons.Filled.Place,
            contentDescription = null,
            modifier = Modifier.size(POI_ICON_SIZE),
            tint = if (selected) SbColors.Brand.primary else SbColors.Neutral.ink3,
        )
        Spacer(Modifier.width(SbSpacingGenerated.sm))
        // weight(1f) gives the texts all the width left after the icon and spacer.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = SbColors.Neutral.ink, style = SbTypeGenerated.bodyLg)
            // Callers pass an empty subtitle for nameless POIs, because their title already shows
            // the address.
            if (subtitle.isNotBlank()) {
                Text(subtitle, color = SbColors.Neutral.ink3, style = SbTypeGenerated.labelMd)
            }
        }
    }
}
