/*
 * Renders the finish-workout page shown after a GPS recording ends. It has a top bar, a scrolling
 * form driven by FinishUiState, a pinned bottom bar with the publish and route-sync buttons, and
 * three confirmation dialogs. Form edits go straight to FinishWorkoutViewModel callbacks. Dialog
 * visibility, upload progress and the toast live in MutableState holders passed in by the caller,
 * and this code only reads and flips them. Publishing has two paths: a short track first opens the
 * short-record dialog, whose confirm calls publish, while any other track calls publish directly.
 * The replace dialog is driven by the view model's confirmReplace flag rather than by local state.
 */
package com.rensavan.feature.route.finish

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.rensavan.design.SbColors
import com.rensavan.design.component.clearFocusOnTap
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.common.warm.WarmGradientButton
import com.rensavan.feature.common.warm.warmCard
import com.rensavan.feature.im.media.MediaSenderControls
import com.rensavan.feature.profile.records.compose.WarmImageGrid
import com.rensavan.feature.profile.records.data.model.RecordVisibility
import com.rensavan.feature.route.data.model.ROUTE_SPORT_NAMES
import com.rensavan.feature.route.list.sportLabel
import com.rensavan.feature.route.replay.ReplayData
import com.rensavan.feature.route.replay.ui.TrackReplayView
import com.rensavan.feature.route.stats.ui.WorkoutStatsBlock
import com.rensavan.feature.route.track.GpsSavePayload
import com.rensavan.feature.route.track.RecordUiState
import com.rensavan.feature.route.track.RouteRecordViewModel
import com.rensavan.feature.route.track.ui.DialogButton
import com.rensavan.feature.route.track.ui.WarmOptionChip
import com.rensavan.feature.route.track.ui.WorkoutDialog

/** 完成运动页主体：顶栏、可滚动表单、粘性底部发布栏，以及放弃 / 替换 / 短记录确认弹窗。 */
@Composable
internal fun FinishWorkoutContent(
    canDiscard: Boolean,
    recordVm: RouteRecordViewModel,
    navController: NavController,
    vm: FinishWorkoutViewModel,
    showDiscard: MutableState<Boolean>,
    sport: String,
    payload: GpsSavePayload,
    subtitle: String,
    ui: State<FinishUiState>,
    media: MediaSenderControls,
    thumb: ReplayData,
    recordUi: State<RecordUiState>,
    chipsEnabled: Boolean,
    uploading: MutableState<Boolean>,
    toast: MutableState<String?>,
    showShort: MutableState<Boolean>,
    showRouteSheet: MutableState<Boolean>,
) {
    // imePadding on the outer column moves the whole layout above the soft keyboard, so the bottom
    // bar is pushed up together with the form.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(WarmColors.page)
            .imePadding(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(
                    start = 6.dp,
                    top = 6.dp,
                    end = 14.dp,
                    bottom = 6.dp,
                ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Tapping discard only opens the dialog when canDiscard is true; otherwise the tap
            // does nothing. The 60.dp minimum width matches the spacer at the end of this row.
            Text(
                text = "放弃",
                modifier = Modifier
                    .widthIn(min = 60.dp)
                    .clip(RoundedCornerShape(50))
                    .clickable {
                        if (canDiscard) {
                            showDiscard.value = true
                        }
                    }
                    .padding(horizontal = 8.dp, vertical = 8.dp),
                color = SbColors.Neutral.ink2,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                text = "完成运动",
                modifier = Modifier.weight(1f),
                color = SbColors.Neutral.ink,
                textAlign = TextAlign.Center,
                style = RaceText.heavy(16f),
            )
            // Balances the discard button's minimum width so that the weighted title sits in the
            // horizontal centre of the bar.
            Spacer(Modifier.width(60.dp))
        }
        // weight(1f) gives this column all the height left after the top and bottom bars. Only the
        // form scrolls, and the publish bar stays fixed at the bottom.
        Column(
            modifier = Modifier
                .weight(1f)
                .clearFocusOnTap()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp)
                .padding(bottom = 20.dp),
        ) {
            // The fourth argument is passed as null. The trailing lambda receives a Modifier from
            // WorkoutStatsBlock and uses it to place the route thumbnail.
            WorkoutStatsBlock(
                sport,
                payload.distanceM,
                payload.elapsedSec,
                null,
                payload.stats,
                subtitle,
            ) {
                FinishRouteThumb(thumb, it)
            }
            // Shown only when completionPercent is non-null; for example, 87 renders "跟跑完成 87%".
            recordUi.value.completionPercent?.let { percent ->
                Text(
                    text = "跟跑完成 $percent%",
                    modifier = Modifier.padding(start = 2.dp, top = 10.dp),
                    color = SbColors.Neutral.ink2,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            Box(
                modifier = Modifier
                    .padding(top = 24.dp, bottom = 2.dp)
                    .fillMaxWidth()
                    .height(1.dp)
                    .background(WarmColors.divider),
            )
            // Handles three cases for the target section. A locked target shows its title
            // read-only. When the target is not locked and there are no candidates, the whole
            // section is omitted. Otherwise candidate chips are shown. A locked state with a null
            // target also shows nothing.
            if (ui.value.targetLocked || ui.value.candidates.isEmpty()) {
                if (ui.value.targetLocked && ui.value.target != null) {
                    FormLabel("这次运动算作")
                    // The non-null assertion relies on the enclosing condition, which has just
                    // checked that target is not null.
                    val target = ui.value.target!!
                    Text(
                        text = target.title,
                        modifier = Modifier.padding(start = 2.dp),
                        color = SageInk,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Black,
                    )
                }
            } else {
                FormLabel("这次运动算作")
                FlowRowChips {
                    // A chip counts as selected when its candidate equals the current target. Taps
                    // are ignored while chipsEnabled is false, so the selection cannot change
                    // then.
                    ui.value.candidates.forEach { candidate ->
                        WarmOptionChip(
                            label = candidate.title,
                            selected = ui.value.target == candidate,
                            onClick = { if (chipsEnabled) vm.selectTarget(candidate) },
                        )
                    }
                }
                // The hint follows the selection. With no target it invites attaching the track to
                // a detected group activity. With a target it explains that the track will appear
                // in that record's shared replay.
                Text(
                    text = if (ui.value.target == null) {
                        "检测到你这段时间有组队活动或搭子邀约，可以把这次轨迹归过去"
                    } else {
                        "轨迹会出现在这次的「运动记录」里，和其他成员一起回放"
                    },
                    modifier = Modifier.padding(start = 2.dp, top = 6.dp, end = 2.dp),
                    color = SageInk,
                    fontSize = 11.5.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
            FormLabel("说点什么")
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .warmCard(16.dp)
                    .padding(horizontal = 14.dp, vertical = 12.dp),
            ) {
                // The field is fully controlled. Each keystroke goes to vm.onText, and the field
                // shows only what comes back in ui.value.text.
                BasicTextField(
                    value = ui.value.text,
                    onValueChange = vm::onText,
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 52.dp),
                    textStyle = TextStyle(
                        color = SbColors.Neutral.ink,
                        fontSize = 13.5.sp,
                        lineHeight = 21.sp,
                    ),
                    cursorBrush = SolidColor(WarmColors.primary),
                    decorationBox = { inner ->
                        Box {
                            // The placeholder is drawn behind the inner field only while the text
                            // is empty. Its wording is chosen by finishTextPlaceholder from the
                            // current target.
                            if (ui.value.text.isEmpty()) {
                                Text(
                                    finishTextPlaceholder(ui.value.target),
                                    color = SbColors.Neutral.ink3,
                                    fontSize = 13.5.sp,
                                    lineHeight = 21.sp,
                                )
                            }
                            inner()
                        }
                    },
                )
            }
            // onAdd opens the album picker only when no upload is running and fewer than 9 images
            // are attached. With 9 images, or while uploading, the add tap is ignored.
            WarmImageGrid(
                images = ui.value.images,
                uploading = uploading.value,
                onAdd = {
                    if (!uploading.value && ui.value.images.size < 9) media.pickFromAlbum()
                },
                onRemove = vm::removeImage,
                modifier = Modifier
                    .padding(top = 10.dp)
                    .fillMaxWidth(),
            )
            // Sport type chips appear only when no target is selected. Each chip is marked
            // selected by comparing its raw name with ui.value.sportType.
            if (ui.value.target == null) {
                FormLabel("运动类型")
                FlowRowChips {
                    ROUTE_SPORT_NAMES.forEach { name ->
                        WarmOptionChip(
                            label = sportLabel(name),
                            selected = ui.value.sportType == name,
                            onClick = { vm.onSport(name) },
                        )
                    }
                }
            }
            FormLabel("谁可以看")
            VisibilitySegment(
                value = ui.value.visibility,
                onChange = vm::onVisibility,
            )
            // The square option exists only without a target. If squareEligible is true, a row
            // with a switch is shown; tapping the row sends the inverted inSquare value, while the
            // switch sends its own new value. If squareEligible is false and visibility is PUBLIC,
            // a hint says that adding images enables the option.
            if (ui.value.target == null) {
                if (ui.value.squareEligible) {
                    Row(
                        modifier = Modifier
                            .padding(top = 10.dp)
                            .fillMaxWidth()
                            .warmCard(16.dp)
                            .clickable { vm.onInSquare(!ui.value.inSquare) }
                            .padding(horizontal = 14.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = "同步到广场",
                            modifier = Modifier.weight(1f),
                            color = SbColors.Neutral.ink,
                            fontSize = 13.5.sp,
                            fontWeight = FontWeight.Bold,
                        )
                        Switch(
                            checked = ui.value.inSquare,
                            onCheckedChange = vm::onInSquare,
                            colors = SwitchDefaults.colors(
                                checkedThumbColor = Color.White,
                                checkedTrackColor = WarmColors.primary,
                                checkedBorderColor = WarmColors.primary,
                            ),
                        )
                    }
                } else {
                    if (ui.value.visibility == RecordVisibility.PUBLIC) {
                        Text(
                            text = "加了图片后可选「同步到广场」",
                            modifier = Modifier.padding(start = 2.dp, top = 8.dp, end = 2.dp),
                            color = SbColors.Neutral.ink3,
                            fontSize = 11.5.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }
            // While the toast state is non-null, its message appears at the end of the scrolling
            // form in the primary colour.
            toast.value?.let { msg ->
                Text(
                    text = msg,
                    modifier = Modifier.padding(top = 12.dp),
                    color = WarmColors.primary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
        // This column sits outside the scrolling form, so it stays visible. The shadow is applied
        // before clip, so the shadow is not cut off by the rounded top corners.
        // navigationBarsPadding keeps the buttons above the system navigation bar.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .shadow(
                    elevation = 16.dp,
                    shape = RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp),
                    spotColor = WarmColors.shadowSpot,
                )
                .clip(RoundedCornerShape(topStart = 22.dp, topEnd = 22.dp))
                .background(Color.White)
                .navigationBarsPadding()
                .padding(start = 18.dp, top = 14.dp, end = 18.dp, bottom = 6.dp),
        ) {
            // A notice from the view model, when present, is centred above the publish button.
            ui.value.notice?.let { notice ->
                Text(
                    text = notice,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = SbSpacingGenerated.sm),
                    color = WarmColors.primary,
                    fontSize = 12.5.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
            }
            // Any one of these disables publishing: a publish in progress, a pending replace
            // confirmation, an already set publishedRecordId, or an image upload in progress.
            val enabled = !ui.value.publishing && !ui.value.confirmReplace &&
                ui.value.publishedRecordId == null && !uploading.value
            // The label checks publishing first, so "发布中…" overrides the other two labels.
            // Otherwise a null target gives the post label and a chosen target gives the
            // save-to-record label.
            WarmGradientButton(
                text = when {
                    ui.value.publishing -> "发布中…"
                    ui.value.target == null -> "发布动态"
                    else -> "保存到运动记录"
                },
                onClick = {
                    if (ui.value.isShortTrack) showShort.value = true else vm.publish()
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = enabled,
                height = 50.dp,
                fontSize = 16.sp,
            )
            // This button only opens the route sheet. It is enabled when canSaveRoute is true and
            // the route has not been saved yet.
            TextButton(
                onClick = { showRouteSheet.value = true },
                modifier = Modifier.align(Alignment.CenterHorizontally),
                enabled = !ui.value.routeSaved && ui.value.canSaveRoute,
            ) {
                Text("同步路线")
            }
        }
    }
    // The discard dialog's confirm button hides the dialog first. It then checks canDiscard again
    // before resetting the recording view model and leaving the page.
    if (showDiscard.value) {
        WorkoutDialog(
            "放弃这次运动？",
            "这次运动不会被保存",
            emptyList(),
            listOf(
                DialogButton("继续编辑", false) { showDiscard.value = false },
                DialogButton("放弃", true) {
                    showDiscard.value = false
                    if (canDiscard) {
                        recordVm.reset()
                        // With inclusive = true, the destination registered under this route
                        // pattern is removed together with every screen above it, including this
                        // page.
                        navController.popBackStack(
                            route = "routes/record?followRouteId={followRouteId}",
                            inclusive = true,
                        )
                    }
                },
            ),
            { showDiscard.value = false },
            true,
        )
    }
    // The replace dialog is shown while the view model's confirmReplace flag is set. Cancel and
    // outside dismissal both call dismissReplace. While the flag is true, the publish button stays
    // disabled.
    if (ui.value.confirmReplace) {
        WorkoutDialog(
            "替换之前的轨迹？",
            "这次运动记录里已经有一段轨迹，保存后会被这次替换。",
            emptyList(),
            listOf(
                DialogButton("取消", false, vm::dismissReplace),
                DialogButton("替换", true, vm::confirmReplace),
            ),
            vm::dismissReplace,
            true,
        )
    }
    // "仍然保存" hides the dialog and then calls publish directly. This skips the isShortTrack check
    // in the bottom button, so the same dialog does not reopen.
    if (showShort.value) {
        WorkoutDialog(
            "记录较短",
            "距离太短或时长过短，是否仍要保存？",
            emptyList(),
            listOf(
                DialogButton("取消", false) { showShort.value = false },
                DialogButton("仍然保存", true) {
                    showShort.value = false
                    vm.publish()
                },
            ),
            { showShort.value = false },
            true,
        )
    }
}

/** 完成页统计块里的轨迹预览（本地合成的回放数据，暖色线）。 */
@Composable
internal fun FinishRouteThumb(data: ReplayData, modifier: Modifier = Modifier) {
    // Draws the replay data in the warm primary line colour, using the modifier supplied by the
    // stats block for size and placement.
    TrackReplayView(data, modifier, lineColor = WarmColors.primary)
}
