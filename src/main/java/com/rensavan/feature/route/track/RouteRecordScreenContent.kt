/*
 * Draws the map page of the recording screen and the dialog that confirms ending a workout.
 * RecordMapPage stacks a full-screen map, a top column of bar and tips, and a bottom column whose
 * panel is chosen by the record phase. It draws only from its parameters and reports each user
 * action through a callback, so the caller owns the state. RecordFinishDialog reads the same
 * RecordUiState to show distance, time and average before the caller confirms or dismisses.
 */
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.unit.dp

import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.route.bind.BindTarget
import com.rensavan.feature.route.data.model.RouteSportType
import com.rensavan.feature.route.map.LatLng
import com.rensavan.feature.route.map.SbMapAvatar
import com.rensavan.feature.route.map.SbMapEndpoints
import com.rensavan.feature.route.map.SbMapInsets
import com.rensavan.feature.route.map.SbMapMode
import com.rensavan.feature.route.map.SbMapState
import com.rensavan.feature.route.map.SbMapView
import com.rensavan.feature.route.replay.formatDuration
import com.rensavan.feature.route.track.stats.GpsLevel
import com.rensavan.feature.route.track.ui.DialogButton
import com.rensavan.feature.route.track.ui.DialogStat
import com.rensavan.feature.route.track.ui.MapModeButton
import com.rensavan.feature.route.track.ui.MapStatsCard
import com.rensavan.feature.route.track.ui.MapViewMode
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

// 录制页「地图」页：全屏地图 + 顶栏/提示 + 底部面板。
@Composable
internal fun RecordMapPage(
    ui: RecordUiState,
    points: List<LatLng>,
    center: LatLng?,
    myPosition: LatLng?,
    avatarMarker: ImageBitmap?,
    viewMode: MapViewMode,
    insets: SbMapInsets,
    idle: Boolean,
    active: Boolean,
    paused: Boolean,
    gps: GpsLevel,
    sport: String?,
    selectedSport: RouteSportType,
    onSelectSport: (RouteSportType) -> Unit,
    bindTarget: BindTarget?,
    onClearBind: () -> Unit,
    showGestureTip: Boolean,
    onViewModeChange: (MapViewMode) -> Unit,
    onUserGesture: () -> Unit,
    onBack: () -> Unit,
    onSwitchPage: (RecordPage) -> Unit,
    onStart: () -> Unit,
    onPauseResume: () -> Unit,
    onStop: () -> Unit,
) {
        // Box children are drawn in order, so the map comes first and both columns are overlaid on
        // top of it. The bottom column pins itself with align(BottomCenter).
        Box(modifier = Modifier.fillMaxSize().background(WarmColors.page)) {
                    // The map state combines the live track with the reference path and break
                    // indices from ui, and only the start dot is marked. The avatar is shown only
                    // when both a position and a bitmap exist, and its third argument is the
                    // bitmap's hashCode as a string. While idle, cameraFor gets an empty point
                    // list, so the camera can use only the view mode, the position and the insets.
                    SbMapView(
                        SbMapState(
                            path = points,
                            center = center,
                            referencePath = ui.referencePath,
                            pathBreaks = ui.breaks,
                            endpoints = SbMapEndpoints.StartDotOnly,
                        ),
                        mode = SbMapMode.View,
                        false,
                        modifier = Modifier.fillMaxSize(),
                        avatar = if (myPosition != null && avatarMarker != null)
                            SbMapAvatar(myPosition, avatarMarker, avatarMarker.hashCode().toString())
                        else null,
                        viewport = cameraFor(viewMode, myPosition, if (idle) emptyList() else points, insets),
                        onUserGesture = onUserGesture,
                    )

                // statusBarsPadding keeps the bar and tips below the system status bar. The tips
                // stack under the bar in source order.
                Column(
                    modifier = Modifier.fillMaxWidth().statusBarsPadding(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The page segment shows only while active.
                    RecordTopBar(
                        page = if (active) RecordPage.MAP else null,
                        onBack = onBack,
                        onPage = onSwitchPage,
                        trailing = IdlePillContent(idle = idle, sport = sport, idleGps = gps),
                    )
                    // The off-course warning depends only on ui.offCourse and uses the danger
                    // style. It can appear together with the gesture tip below it.
                    if (ui.offCourse)
                        RecordTip(text = "已偏离路线，请返回", danger = true, modifier = Modifier.padding(top = 4.dp))
                    // 自由视角下的手势提示
                    if (showGestureTip && viewMode == MapViewMode.FREE)
                        // Both conditions are required. Once the view mode leaves FREE, this tip
                        // disappears even if showGestureTip is still true.
                        RecordTip(
                            text = "已暂停跟随 · 点「跟随」回到你的位置",
                            modifier = Modifier.padding(top = 4.dp),
                        )
                }
                // Fills the width at the bottom of the Box. The optional mode button row sits
                // above the phase panel.
                Column(
                    horizontalAlignment = Alignment.Start,
                    verticalArrangement = Arrangement.Top,
                    modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth(),
                ) {
                    // For example, idle with FOLLOW hides the button, and idle with FREE shows it.
                    // Once recording is active, the button is shown in every view mode.
                    if (active || (idle && viewMode == MapViewMode.FREE))
                        // Arrangement.End places the single button at the right edge, 16dp in from
                        // the side and 12dp above the panel.
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(end = 16.dp, bottom = 12.dp),
                            horizontalArrangement = Arrangement.End,
                            verticalAlignment = Alignment.Top,
                        ) {
                            // In the idle case, a click can only return to FOLLOW. Because the
                            // button is shown while idle only in FREE, this still changes the
                            // mode.
                            MapModeButton(
                                mode = viewMode,
                                onClick = {
                                    // idle 直接切回跟随视角；其余走 toggled。
                                    onViewModeChange(if (idle) MapViewMode.FOLLOW else viewMode.toggled())
                                },
                            )
                        }
                    // The phase decides which bottom panel appears. RECORDING and PAUSED share one
                    // layout, and only the paused flag passed to the controls tells them apart.
                    when (ui.phase) {
                        // Unbinding clears the target through onClearBind. onStart checks the
                        // permission itself: with it, recording starts; without it, the permission
                        // is requested instead.
                        RecordPhase.IDLE -> RecordReadyPanel(
                            bindLabel = bindTarget?.title,
                            onClearBind = onClearBind,
                            sport = selectedSport,
                            onSport = onSelectSport,
                            hasPermission = true,
                            denied = false,
                            onStart = onStart,
                        )
                        // navigationBarsPadding lifts the stats and controls above the system
                        // navigation bar, with 28dp of extra space below them.
                        RecordPhase.RECORDING, RecordPhase.PAUSED -> Column(modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(bottom = 28.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                            MapStatsCard(
                                ui,
                                sport,
                                gps = gps,
                                modifier = Modifier.padding(horizontal = 14.dp),
                            )
                            Spacer(Modifier.height(22.dp))
                            // A single onPauseResume callback serves both directions, so the
                            // caller decides from its own state whether to pause or resume. Ending
                            // goes through onStop, the same callback the finished panel uses.
                            RecordControls(
                                paused = paused,
                                onEnd = onStop,
                                onPauseResume = onPauseResume,
                            )
                        }
                        // The save button raises the same finish confirmation as the end button.
                        RecordPhase.FINISHED -> RecordFinishedPanel(
                            distance = formatKm2(ui.distanceM),
                            time = formatDuration(ui.elapsedSec),
                            ok = false,
                            onSave = onStop,
                        )
                    }
                }
        }
}

/** 结束确认弹窗：本次距离 / 时长 / 均值，「继续运动」或「结束」（生成载荷期间「结束」不再响应）。 */
@Composable
internal fun RecordFinishDialog(
    ui: RecordUiState,
    sport: String?,
    building: Boolean,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
                // recordNumbers returns the display strings for distance, time and average. The
                // third stat's label is "averageLabel averageUnit" when a unit exists, otherwise
                // just averageLabel.
                val n = recordNumbers(ui, sport)
                // Both "继续运动" and dismissing the dialog call onDismiss. While building is true, a
                // tap on "结束" is dropped instead of queued, so onConfirm runs only for taps made
                // after building turns false.
                WorkoutDialog(
                    title = endConfirmTitle(ui.distanceM, ui.elapsedSec),
                    subtitle = "结束后进入「完成运动」页，可以发布或另存为路线。",
                    stats = listOf(
                        DialogStat(n.distance, "公里"),
                        DialogStat(n.time, "时长"),
                        DialogStat(n.average, if (n.averageUnit != null) "${n.averageLabel} ${n.averageUnit}" else n.averageLabel),
                    ),
                    buttons = listOf(
                        DialogButton("继续运动", primary = false) { onDismiss() },
                        DialogButton("结束", primary = true) { if (!building) onConfirm() },
                    ),
                    onDismiss = onDismiss,
                    true,
                )
}
