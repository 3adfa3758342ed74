/*
 * Shows the route recording screen, or a placeholder when the tracker is unsupported or the view
 * model reports the feature off. Otherwise it renders either the map page or the data page. While
 * recording it ticks the view model once a second, and it flushes the session on lifecycle stop
 * and restores any interrupted session on entry. While idle it polls location every five seconds
 * on its own to show a position and GPS level. Start, pause, resume and stop each call the tracker
 * before the view model. Finishing goes through a confirm dialog, and the save payload is built
 * off the main thread before it is passed to onFinished.
 */
package com.rensavan.feature.route.track

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.navigation.NavController
import com.rensavan.core.platform.epochMillis
import com.rensavan.design.SbColors
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.common.warm.drawWarmTopo
import com.rensavan.feature.common.warm.warmTopoPattern
import com.rensavan.feature.profile.data.ProfileRepository
import com.rensavan.feature.profile.data.model.SelfProfile
import com.rensavan.feature.route.data.RouteRepository
import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.route.map.SbMapInsets
import com.rensavan.feature.route.map.rememberAvatarMarkerImage
import com.rensavan.feature.route.track.stats.GpsLevel
import com.rensavan.feature.route.track.ui.MapViewMode
import com.rensavan.feature.route.track.ui.RecordControls
import com.rensavan.feature.route.track.ui.RecordDataPage
import com.rensavan.feature.route.track.ui.RecordTopBar
import com.rensavan.feature.safety.location.LocationProvider
import com.rensavan.feature.shell.coming.ComingSoonScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.compose.koinInject

/**
 * 路线记录页 — 一个容器, [RecordPage] 切换「地图 / 数据」两页。
 *
 * 记录 UI 状态 / 数据来自 [RouteRecordViewModel], 本屏只做编排 + 轮询。
 */

/** 闲时 fix 新鲜度上限: 超过则视为过期, GPS 指示回到搜索中。 */
private const val IDLE_FIX_FRESH_MS = 10_000L

/** 闲时独立采 fix 节拍。 */
private const val IDLE_FIX_INTERVAL_MS = 5_000L

/** 地图总览时的留白 insets。 */
private val OVERVIEW_INSETS = SbMapInsets(110, 300, 40)

@Composable
fun RouteRecordScreen(
    navController: NavController,
    followRouteId: String? = null,
    onFinished: (GpsSavePayload) -> Unit = {},
    vm: RouteRecordViewModel = koinInject(),
) {
    // Both are injected before the support check, which needs the tracker.
    val tracker: RouteTracker = koinInject()
    val routeRepo: RouteRepository = koinInject()

    if (!tracker.supported) {
        ComingSoonScreen(
            "运动录制即将开放",
            "iOS 版 GPS 轨迹记录即将上线。",
        )
        return
    }

    val ui by vm.ui.collectAsState()
    val bindTarget by vm.bindTarget.collectAsState()

    // Runs once per entry into composition; ui.featureOff is only read below, after this check has
    // had a chance to update it.
    LaunchedEffect(Unit) { vm.checkFeature() }

    // 计时: RECORDING 期间每秒 +1。
    LaunchedEffect(ui.phase) {
        // The effect is keyed on phase, so any phase change cancels the loop at its delay. For
        // example, going from RECORDING to PAUSED stops ticking, and going back to RECORDING
        // starts again with a fresh one-second wait.
        if (ui.phase != RecordPhase.RECORDING) return@LaunchedEffect
        while (true) {
            delay(1_000)
            vm.tick()
        }
    }

    // 进入 STOP 时立刻落盘。
    LifecycleEventEffect(Lifecycle.Event.ON_STOP) { vm.flushSession() }

    // 恢复上次中断的记录。
    LaunchedEffect(Unit) { vm.restoreInterrupted(false) }
    // This flag drives the restoring banner drawn over both pages.
    val restoring by vm.restoring.collectAsState()

    if (ui.featureOff) {
        ComingSoonScreen(
            "运动路线即将开放",
            "记录你的跑步路线，发现身边好去处。",
        )
        return
    }

    val locationProvider: LocationProvider = koinInject()
    val pagePrefs: RecordPagePrefs = koinInject()
    val profileRepo: ProfileRepository = koinInject()

    // 跟随录制: 闲时进页加载路线点列; 无跟随路线则清掉旧的。
    LaunchedEffect(followRouteId) {
        // Reads vm.ui.value, not the collected ui, so the phase is checked at the time the effect
        // runs. The effect re-runs only when followRouteId changes, not on phase changes. Each
        // path entry is read as index 0 for latitude and 1 for longitude, and a failed detail call
        // leaves the follow route untouched.
        if (followRouteId != null && vm.ui.value.phase == RecordPhase.IDLE) {
            routeRepo.detail(followRouteId).onSuccess { r ->
                vm.setFollowRoute(
                    followRouteId,
                    r.path.map { LatLng(it[0], it[1]) },
                )
            }
        } else if (followRouteId == null && vm.ui.value.phase == RecordPhase.IDLE) {
            vm.clearFollow()
        }
    }
    val scope = rememberCoroutineScope()

    var granted by remember { mutableStateOf(false) }
    // The initial sport comes from the view model's sport type; the effect below pushes every
    // value, including this first one, back by name.
    var selectedSport by remember { mutableStateOf(initialPickerSport(vm.sportType)) }
    LaunchedEffect(selectedSport) { vm.selectSport(selectedSport.name) }
    // The callback only sets granted, so a grant does not start recording by itself.
    val requestPermission = rememberLocationPermissionRequest { granted = it }

    LaunchedEffect(Unit) { requestPermission() }

    // 闲时独立采 fix: 每 5s 刷新当前位置; 录制中不采。
    val idle = ui.phase == RecordPhase.IDLE
    var idleFix by remember { mutableStateOf<LatLng?>(null) }
    var idleGps by remember { mutableStateOf(GpsLevel.SEARCHING) }
    // Keyed on granted and idle, so a grant restarts polling and leaving IDLE cancels it.
    // lastFixAt is local to each run, which means a restart begins as SEARCHING until a fix
    // arrives.
    LaunchedEffect(granted, idle) {
        if (!idle) return@LaunchedEffect
        var lastFixAt: Long? = null
        while (true) {
            locationProvider.getCurrentLatLng().onSuccess { latLng ->
                idleFix = LatLng(latLng.lat, latLng.lng)
                lastFixAt = epochMillis()
            }
            // Polls happen at 0, 5000, 10000 and so on. With one fix at 0 and failures after it,
            // the ages are 5000 and then 10000, both at or under the limit, so the level is GOOD.
            // At 15000 the level becomes SEARCHING. A failed call keeps the last idleFix on the
            // map.
            idleGps = lastFixAt
                ?.takeIf { epochMillis() - it <= IDLE_FIX_FRESH_MS }
                ?.let { GpsLevel.GOOD }
                ?: GpsLevel.SEARCHING
            delay(IDLE_FIX_INTERVAL_MS)
        }
    }

    // 子页切换。默认「地图」, 记忆上次的页。
    var page by remember { mutableStateOf(RecordPage.MAP) }
    // The page starts as MAP and is replaced by the stored page once it loads. switchPage updates
    // the page at once and saves it in the background.
    LaunchedEffect(Unit) { page = pagePrefs.get() }
    val switchPage: (RecordPage) -> Unit = { p ->
        page = p
        scope.launch { pagePrefs.set(p) }
    }

    var mapMode by remember { mutableStateOf(vm.preferredMapMode) }
    // 计数每变一次弹 3 秒提示; 首值 0 不弹。
    var gestureTip by remember { mutableIntStateOf(0) }
    var showGestureTip by remember { mutableStateOf(false) }
    LaunchedEffect(gestureTip) {
        // Each increment relaunches the effect and cancels a pending hide, so another gesture
        // within three seconds restarts the full three-second tip.
        if (gestureTip == 0) return@LaunchedEffect
        showGestureTip = true
        delay(3_000)
        showGestureTip = false
    }

    // 自由浏览不记为偏好。
    val onMapModeChange: (MapViewMode) -> Unit = { m ->
        mapMode = m
        if (m != MapViewMode.FREE) vm.preferredMapMode = m
    }

    // 自身资料: 头像 URL + 性别 → 地图上的头像标记。
    val me by produceState<SelfProfile?>(null) { value = profileRepo.me().getOrNull() }

    val avatarMarker = rememberAvatarMarkerImage(
        me?.avatarUrl,
        me?.gender,
        ui.phase == RecordPhase.RECORDING,
    )
    var showFinishConfirm by remember { mutableStateOf(false) }
    var building by remember { mutableStateOf(false) }

    val sport = if (idle) selectedSport.name else vm.sportType
    // Keyed on the points list, so the conversion runs again only when a new list arrives.
    val mapPoints = remember(ui.points) { ui.points.map { LatLng(it.lat, it.lng) } }
    // 录制中用轨迹末点, 闲时用独立采到的 fix。
    val myPosition = mapPoints.lastOrNull()?.takeUnless { idle } ?: idleFix
    // 只在「有无位置」变化时更新初始中心。
    val center = remember(myPosition == null) { myPosition }
    val active = ui.phase == RecordPhase.RECORDING || ui.phase == RecordPhase.PAUSED
    val paused = ui.phase == RecordPhase.PAUSED
    // Only the value shown on the map is swapped while idle. mapMode itself stays OVERVIEW, so the
    // overview view returns once recording starts.
    val viewMode = if (idle && mapMode == MapViewMode.OVERVIEW) MapViewMode.FOLLOW else mapMode

    fun finish(stopFirst: Boolean) {
        // building blocks a second finish while a payload is being built, and the dialog receives
        // it too.
        if (building) return
        building = true
        scope.launch {
            if (stopFirst) {
                tracker.stop()
                vm.stop()
            }
            // 载荷组装放到后台线程, 不占主线程。
            val payload = withContext(Dispatchers.Default) { vm.buildSavePayload() }
            building = false
            onFinished(payload)
        }
    }

    RaceTheme {
        Box(Modifier.fillMaxSize()) {
            when (page) {
                RecordPage.MAP -> RecordMapPage(
                    ui = ui,
                    points = mapPoints,
                    center = center,
                    myPosition = myPosition,
                    avatarMarker = avatarMarker,
                    viewMode = viewMode,
                    insets = OVERVIEW_INSETS,
                    idle = idle,
                    active = active,
                    paused = paused,
                    gps = if (idle) idleGps else ui.gps,
                    sport = sport,
                    selectedSport = selectedSport,
                    onSelectSport = { selectedSport = it },
                    bindTarget = bindTarget,
                    onClearBind = { vm.setBindTarget(null) },
                    showGestureTip = showGestureTip,
                    onViewModeChange = onMapModeChange,
                    onUserGesture = {
                        if (viewMode != MapViewMode.FREE) {
                            // This switches only on a move from a non-FREE mode, so further
                            // gestures while already FREE do not show the tip again.
                            mapMode = MapViewMode.FREE
                            gestureTip++
                        }
                    },
                    onBack = { navController.popBackStack() },
                    onSwitchPage = switchPage,
                    onStart = {
                        if (granted) {
                            // Without permission this asks for it instead, and the user has to tap
                            // start again after granting.
                            scope.launch {
                                tracker.start()
                                vm.start()
                            }
                        } else {
                            requestPermission()
                        }
                    },
                    onPauseResume = { pauseOrResume(scope, tracker, vm, paused) },
                    onStop = { showFinishConfirm = true },
                )
                RecordPage.DATA -> RecordDataScreen(
                    ui = ui,
                    sportLabel = sport,
                    avatarUrl = me?.avatarUrl,
                    gender = me?.gender,
                    onMenuBack = { navController.popBackStack() },
                    onSwitchPage = switchPage,
                    onOpenMap = { onMapModeChange(MapViewMode.FOLLOW); switchPage(RecordPage.MAP) },
                    onPauseResume = { pauseOrResume(scope, tracker, vm, paused) },
                    onStop = { showFinishConfirm = true },
                )
            }

            // This banner overlays whichever page is showing, for as long as the view model
            // reports that it is restoring.
            if (restoring) {
                Text(
                    "正在复苏记录...",
                    modifier = Modifier
                        .align(Alignment.TopCenter)
                        .statusBarsPadding()
                        .padding(top = 56.dp)
                        .background(Color.White, RoundedCornerShape(999.dp))
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    color = SbColors.Neutral.ink2,
                )
            }
        }

        // Both pages open this dialog through onStop. Confirming passes active, so the tracker and
        // view model are stopped first only when recording or paused. In other phases the payload
        // is built directly.
        if (showFinishConfirm) {
            RecordFinishDialog(
                ui = ui,
                sport = sport,
                building = building,
                onDismiss = { showFinishConfirm = false },
                onConfirm = {
                    showFinishConfirm = false
                    finish(active)
                },
            )
        }
    }
}

/**
 * paused is the value captured when the callback was built. Pausing calls the tracker and view
 * model directly. Resuming runs in a coroutine and starts the tracker again first when
 * consumeTrackerRestart returns true.
 */
private fun pauseOrResume(
    scope: CoroutineScope,
    tracker: RouteTracker,
    vm: RouteRecordViewModel,
    paused: Boolean,
) {
    if (paused) {
        // 需要时先重启 tracker, 再恢复。
        scope.launch {
            if (vm.consumeTrackerRestart()) tracker.start()
            tracker.resume()
            vm.resume()
        }
    } else {
        tracker.pause()
        vm.pause()
    }
}

@Composable
private fun RecordDataScreen(
    ui: RecordUiState,
    sportLabel: String?,
    avatarUrl: String?,
    gender: String?,
    onMenuBack: () -> Unit,
    onSwitchPage: (RecordPage) -> Unit,
    onOpenMap: () -> Unit,
    onPauseResume: () -> Unit,
    onStop: () -> Unit,
) {
    // The topo painter is drawn behind the content, and clipToBounds keeps the pattern inside the
    // column.
    val topo = rememberVectorPainter(warmTopoPattern)
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(WarmColors.page)
            .clipToBounds()
            .drawBehind { drawWarmTopo(topo, 420.dp, 60.dp, 30.dp) }
            // 吞掉点按
            .pointerInput(Unit) { detectTapGestures { } }
            .statusBarsPadding()
            .navigationBarsPadding(),
    ) {
        RecordTopBar(RecordPage.DATA, onMenuBack, onSwitchPage)
        // Weight 1f gives the scroll area all the leftover height, so the controls below stay
        // pinned to the bottom.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(top = 6.dp, bottom = 12.dp),
        ) {
            RecordDataPage(ui, sportLabel, ui.gps, avatarUrl, gender, onOpenMap)
        }

        // The pause state here is read from ui.phase, while the onPauseResume passed in decides
        // using the paused value captured by the caller.
        RecordControls(
            paused = ui.phase == RecordPhase.PAUSED,
            onEnd = onStop,
            onPauseResume = onPauseResume,
            modifier = Modifier.padding(bottom = 28.dp),
        )
    }
}
