package com.rensavan.feature.route.track

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController

import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.profile.data.model.SelfProfile
import com.rensavan.feature.route.bind.BindTarget
import com.rensavan.feature.route.data.model.RouteSportType
import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.route.map.SbMapAvatar
import com.rensavan.feature.route.map.SbMapEndpoints
import com.rensavan.feature.route.map.SbMapMode
import com.rensavan.feature.route.map.SbMapState
import com.rensavan.feature.route.map.SbMapView
import com.rensavan.feature.route.replay.formatDuration
import com.rensavan.feature.route.track.stats.GpsLevel
import com.rensavan.feature.route.track.ui.DialogButton
import com.rensavan.feature.route.track.ui.DialogStat
import com.rensavan.feature.route.track.ui.MapModeButton
import com.rensavan.feature.route.track.ui.MapViewMode
import com.rensavan.feature.route.track.ui.MapStatsCard
import com.rensavan.feature.route.track.ui.RecordControls
import com.rensavan.feature.route.track.ui.RecordFinishedPanel
import com.rensavan.feature.route.track.ui.RecordReadyPanel
import com.rensavan.feature.route.track.ui.RecordTip
import com.rensavan.feature.route.track.ui.RecordTopBar
import com.rensavan.feature.route.track.ui.WorkoutDialog
import com.rensavan.feature.route.track.ui.cameraFor
import com.rensavan.feature.route.track.ui.endConfirmTitle
import com.rensavan.feature.route.track.ui.formatKm2
import com.rensavan.feature.route.track.ui.recordNumbers
import com.rensavan.feature.route.track.ui.toggled

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// 录制页根内容：全屏地图 + 顶栏/提示 + 底部面板 + 结束确认弹窗。
class RouteRecordScreenContent internal constructor(
    private val trackPath: List<LatLng>,
    private val mapCenter: LatLng?,
    private val current: LatLng?,
    private val avatarImage: ImageBitmap?,
    private val viewMode: MapViewMode,
    private val idle: Boolean,
    private val active: Boolean,
    private val sport: String,
    private val navController: NavController,
    private val switchPage: (RecordPage) -> Unit,
    private val setMapMode: (MapViewMode) -> Unit,
    private val scope: CoroutineScope,
    private val tracker: RouteTracker,
    private val vm: RouteRecordViewModel,
    private val paused: Boolean,
    private val onFinished: (GpsSavePayload) -> Unit,
    private val uiState: State<RecordUiState>,
    private val mapModeState: MutableState<MapViewMode>,
    private val gestureTipState: MutableIntState,
    private val pageState: MutableState<RecordPage>,
    private val meState: State<SelfProfile?>,
    private val confirmEndState: MutableState<Boolean>,
    private val idleGpsState: MutableState<GpsLevel>,
    private val showGestureTipState: MutableState<Boolean>,
    // 无定位权限时点开始：请求定位权限。
    private val requestPermission: () -> Unit,
    private val bindTargetState: State<BindTarget?>,
    private val selectedSportState: MutableState<RouteSportType>,
    private val locationGrantedState: MutableState<Boolean>,
    private val restoringState: State<Boolean>,
    private val buildingState: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke() {
        Box(modifier = Modifier.fillMaxSize().background(WarmColors.page)) {
                    // The map is always drawn first, under every panel. While idle, cameraFor gets
                    // an empty path so the camera ignores any track before recording starts. The
                    // avatar is shown only when both a position and an image exist, and it is
                    // keyed by the bitmap's hash, so a new bitmap gets a new key.
                    SbMapView(
                        SbMapState(
                            trackPath = trackPath,
                            center = mapCenter,
                            referencePath = uiState.value.referencePath,
                            referenceBreaks = uiState.value.breaks,
                            referenceColor = 0xFFFF6A2E,
                            endpoints = SbMapEndpoints.StartDotOnly,
                        ),
                        mode = SbMapMode.View,
                        false,
                        modifier = Modifier.fillMaxSize(),
                        avatar = if (current != null && avatarImage != null)
                            SbMapAvatar(current, avatarImage, avatarImage.hashCode().toString())
                        else null,
                        viewport = cameraFor(viewMode, current, if (idle) emptyList() else trackPath, OVERVIEW_INSETS),
                        onUserGesture = {
                            mapModeState.value = MapViewMode.FREE
                            gestureTipState.intValue = gestureTipState.intValue + 1
                        },
                    )

            // The data page replaces the whole overlay only while active. When not active the
            // stored page is ignored, and the top bar, tips and bottom panel show over the map.
            if (active && pageState.value == RecordPage.DATA) {
                // The profile may be null, so the avatar URL and gender may also be null.
                val me = meState.value
                RecordDataScreen(
                    state = uiState.value,
                    sport = sport,
                    avatarUrl = me?.avatarUrl,
                    avatarGender = me?.gender,
                    onBack = { navController.popBackStackSafely() },
                    onSetPage = switchPage,
                    onCenterToMap = { setMapMode(MapViewMode.FOLLOW); switchPage(RecordPage.MAP) },
                    onEnd = { confirmEndState.value = true },
                    onTogglePause = { pauseOrResume(scope, tracker, vm, paused) },
                )
            } else {
                Column(
                    modifier = Modifier.fillMaxWidth().statusBarsPadding(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // activePage is null when not active, not the stored page.
                    RecordTopBar(
                        activePage = if (active) pageState.value else null,
                        onBack = { navController.popBackStackSafely() },
                        onSetPage = switchPage,
                        content = {
                            RouteRecordTopBarContent(
                                idle = idle,
                                sport = sport,
                                idleGps = idleGpsState,
                            )()
                        },
                    )
                    // This shows in every phase whenever the UI state reports off-course.
                    if (uiState.value.offCourse)
                        RecordTip(text = "已偏离路线，请返回", alert = true, modifier = Modifier.padding(top = 4.dp))
                    // 自由视角下的手势提示
                    if (showGestureTipState.value && viewMode == MapViewMode.FREE)
                        // This tip needs both its own flag and FREE mode. Switching back to FOLLOW
                        // hides it even if the flag stays true.
                        RecordTip(
                            text = "已暂停跟随 · 点「跟随」回到你的位置",
                            modifier = Modifier.padding(top = 4.dp),
                        )
                }
                Column(
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top,
                    modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth(),
                ) {
                    // The mode button shows in every active phase, but while idle only in FREE
                    // mode, because there its only job is to return to FOLLOW.
                    if (active || (idle && viewMode == MapViewMode.FREE))
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(end = 16.dp, bottom = 12.dp),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // While idle the click always sets FOLLOW, even if the current mode
                            // would toggle elsewhere.
                            MapModeButton(
                                mode = viewMode,
                                onClick = {
                                    // idle 直接切回跟随视角；其余走 toggled。
                                    setMapMode(if (idle) MapViewMode.FOLLOW else viewMode.toggled())
                                },
                            )
                        }
                    when (uiState.value.phase) {
                        // The sport picker writes straight into selectedSportState. Unbinding
                        // clears the target through the view model.
                        RecordPhase.IDLE -> {
                            val bt = bindTargetState.value
                            // Start is enabled only when location is granted and no restore is
                            // running. onStart still checks the permission itself: with it,
                            // recording starts in scope; without it, the permission is requested
                            // instead.
                            RecordReadyPanel(
                                bindTargetTitle = bt?.title,
                                onUnbindTarget = { vm.setBindTarget(null) },
                                selectedSport = selectedSportState.value,
                                onPickSport = { s -> selectedSportState.value = s },
                                canStart = locationGrantedState.value && !restoringState.value,
                                locationBlocked = !locationGrantedState.value,
                                onStart = {
                                    if (locationGrantedState.value) scope.launch { startRecording(tracker, vm, mapModeState, ) }
                                    // 无定位权限：请求定位权限
                                    else requestPermission()
                                },
                            )
                        }
                        RecordPhase.RECORDING, RecordPhase.PAUSED -> Column(modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(bottom = 28.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                            MapStatsCard(
                                uiState.value,
                                sport,
                                gpsLevel = uiState.value.gps,
                                modifier = Modifier.padding(horizontal = 14.dp),
                            )
                            Spacer(Modifier.height(22.dp))
                            // Both pause toggles pass the paused value from when this content was
                            // built. pauseOrResume decides the direction from that value.
                            RecordControls(
                                paused = paused,
                                onEnd = { confirmEndState.value = true },
                                onTogglePause = { pauseOrResume(scope, tracker, vm, paused) },
                            )
                        }
                        // The save button gets the current building flag. finishRecording receives
                        // the same buildingState as from the end dialog, but with false as its
                        // last argument instead of true.
                        RecordPhase.FINISHED -> RecordFinishedPanel(
                            distanceKm = formatKm2(uiState.value.distanceM),
                            duration = formatDuration(uiState.value.elapsedSec),
                            building = buildingState.value,
                            onSaveAndShare = { finishRecording(scope, buildingState, tracker, vm, onFinished, false) },
                        )
                    }
                }
            }
            // The dialog also needs active, so a confirm flag left true after recording stops
            // never shows it. Both end buttons only raise this flag; ending happens from the
            // dialog.
            if (confirmEndState.value && active) {
                // When averageUnit is null, the third stat shows the label alone with no unit.
                val n = recordNumbers(uiState.value, sport)
                WorkoutDialog(
                    title = endConfirmTitle(uiState.value.distanceM, uiState.value.elapsedSec),
                    subtitle = "结束后进入「完成运动」页，可以发布或另存为路线。",
                    stats = listOf(
                        DialogStat(n.distance, "公里"),
                        DialogStat(n.time, "时长"),
                        DialogStat(n.average, if (n.averageUnit != null) "${n.averageLabel} ${n.averageUnit}" else n.averageLabel),
                    ),
                    buttons = listOf(
                        DialogButton("继续运动", dark = false) { confirmEndState.value = false },
                        DialogButton("结束", dark = true) {
                            // The flag is cleared before finishing, so the dialog closes whatever
                            // finishRecording then does.
                            confirmEndState.value = false
                            finishRecording(scope, buildingState, tracker, vm, onFinished, true)
                        },
                    ),
                    onDismiss = { confirmEndState.value = false },
                    true,
                )
            }
        }
    }
}
