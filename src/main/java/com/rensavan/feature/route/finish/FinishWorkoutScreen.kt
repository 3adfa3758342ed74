/*
 * Shows the page that follows a GPS recording and hosts the save-as-route sheet. It binds the
 * payload to FinishWorkoutViewModel and collects that model's state along with the recording
 * model's state. It passes both, plus local dialog, upload and toast MutableStates, into
 * FinishWorkoutContent, which can read and write them. Once a published record id appears it
 * leaves for that record's detail, and route-saving results arrive as one-shot events. The preview
 * comes from the local track through toReplayData, a draft replay with one member.
 */
package com.rensavan.feature.route.finish

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.rensavan.core.platform.epochMillis
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbSegmentedControl
import com.rensavan.design.component.SbTextField
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.activity.race.RaceTheme
import com.rensavan.feature.common.nav.PlatformBackHandler
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.im.media.rememberMediaSender
import com.rensavan.feature.profile.records.data.model.RecordVisibility
import com.rensavan.feature.route.replay.ReplayData
import com.rensavan.feature.route.replay.ReplayMember
import com.rensavan.feature.route.replay.TimedPoint
import com.rensavan.feature.route.replay.timedSegments
import com.rensavan.feature.route.replay.workoutSubtitle
import com.rensavan.feature.route.track.GpsSavePayload
import com.rensavan.feature.route.track.RouteRecordViewModel
import com.rensavan.feature.route.track.segmentsOf

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest

import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/**
 * GPS 轨迹录制结束后的完成页：发布记录、另存为路线。
 */
@Composable
fun FinishWorkoutScreen(
    payload: GpsSavePayload,
    navController: NavController,
    recordVm: RouteRecordViewModel = koinInject(),
    vm: FinishWorkoutViewModel = koinViewModel(),
) {
    // Keyed on payload, so bind runs again only when a different payload instance arrives.
    LaunchedEffect(payload) { vm.bind(payload) }
    // The State object is kept as well as delegated, so FinishWorkoutContent receives it and reads
    // current values rather than a snapshot.
    val uiState = vm.ui.collectAsState()
    val ui by uiState
    val recordUiState = recordVm.ui.collectAsState()

    // ── 同页蒙层 / 确认框 / toast 状态 ──
    val showDiscard = remember { mutableStateOf(false) }
    // These MutableStates are handed to the content as objects so it can toggle them, and the
    // delegates below let this function use the same instances.
    val showShort = remember { mutableStateOf(false) }
    val showRouteSheetState = remember { mutableStateOf(false) }
    var showRouteSheet by showRouteSheetState
    val pendingConfirmState = remember { mutableStateOf(false) }
    var pendingConfirm by pendingConfirmState
    val toastState = remember { mutableStateOf<String?>(null) }
    var toast by toastState
    // 保存成功后一次性跳转。
    var navigated by remember { mutableStateOf(false) }
    // 预览由本地轨迹合成。
    val previewData = remember(payload) { payload.toReplayData() }

    // 上传结果回填封面图片。
    val mediaSender = rememberMediaSender(
        onUploading = { pendingConfirm = it },
        imageBiz = "ACTIVITY_IMAGE",
        onResult = { r ->
            r.onSuccess { media ->
                if (media.type == "IMAGE") vm.addImage(media.url)
                else toast = "仅支持添加图片"
            }.onFailure { toast = it.message ?: "图片上传失败" }
        },
    )

    // Keyed on the published id, so this runs when the id changes from null to a value. The
    // navigated flag keeps a later id change from navigating a second time. recordVm is reset
    // before leaving. The inclusive popUpTo removes the recording destination and everything above
    // it, so Back from the detail page does not return here.
    LaunchedEffect(ui.publishedRecordId) {
        val recordId = ui.publishedRecordId ?: return@LaunchedEffect
        if (navigated) return@LaunchedEffect
        navigated = true
        recordVm.reset()
        navController.navigate("records/$recordId/detail") {
            popUpTo("routes/record?followRouteId={followRouteId}") { inclusive = true }
        }
    }
    // Keyed on the view model instance, so one collector lives as long as that model.
    // collectLatest would cancel an unfinished handler, but every branch here returns immediately.
    LaunchedEffect(vm) {
        vm.events.collectLatest { event ->
            when (event) {
                // Navigation follows ui.publishedRecordId above.
                is FinishEvent.Published -> Unit
                // The sheet closes only on this event, not when Save is tapped, so it stays open
                // and shows loading while the save runs.
                FinishEvent.RouteSaved -> {
                    showRouteSheet = false
                    toast = "已保存到路线库"
                }
            }
        }
    }

    // 提示 5s 后自动消费。
    val notice = ui.notice
    // A new notice changes the key, which cancels the old timer and starts a fresh 5-second wait.
    // When consumeNotice clears it, the effect reruns with null and does nothing.
    LaunchedEffect(notice) {
        if (ui.notice != null) {
            delay(5000)
            vm.consumeNotice()
        }
    }
    // The toast works the same way with a 2-second wait. Setting it to null relaunches the effect,
    // which then exits at once.
    LaunchedEffect(toast) {
        if (toast != null) {
            delay(2000)
            toast = null
        }
    }

    // While publishing is true, or while ui.confirmReplace is true, chips are not editable.
    val saving = ui.publishing
    val editable = !saving && !ui.confirmReplace
    // canExit also turns false once a record id is published, so Back cannot open the discard
    // dialog while navigation is pending.
    val canExit = !saving && !ui.confirmReplace && ui.publishedRecordId == null
    // When canExit is false this handler body does nothing.
    PlatformBackHandler {
        if (canExit) showDiscard.value = true
    }

    // The view model's sport type takes precedence over the payload's. If both are null, the
    // content receives an empty string.
    val displaySport = ui.sportType ?: payload.sportType
    // epochMillis is read only when the sport or the start time changes, so the label is not
    // refreshed as time passes.
    val dateLabel = remember(displaySport, payload.startedAtMs) {
        workoutSubtitle(displaySport, payload.startedAtMs, epochMillis())
    }

    RaceTheme {
        FinishWorkoutContent(
            canDiscard = canExit,
            recordVm = recordVm,
            navController = navController,
            vm = vm,
            showDiscard = showDiscard,
            sport = displaySport.orEmpty(),
            payload = payload,
            subtitle = dateLabel,
            ui = uiState,
            media = mediaSender,
            thumb = previewData,
            recordUi = recordUiState,
            chipsEnabled = editable,
            uploading = pendingConfirmState,
            toast = toastState,
            showShort = showShort,
            showRouteSheet = showRouteSheetState,
        )
    }
    // 「保存为路线」sheet。
    if (showRouteSheet) {
        // The sheet is composed only while this flag is true. Closing it drops its remembered name
        // and choices, so each opening starts blank.
        SaveAsRouteSheet(
            saving = ui.routeSaving,
            onDismiss = { showRouteSheet = false },
            onSave = { name, difficulty, privacy ->
                vm.saveAsRoute(name, difficulty, privacy)
            },
        )
    }
}

/** 表单分组小标。 */
@Composable
internal fun FormLabel(text: String) {
    Text(
        text,
        modifier = Modifier.padding(start = 2.dp, end = 2.dp, top = 16.dp, bottom = 8.dp),
        color = SbColors.Neutral.ink2,
        fontSize = 12.5.sp,
        fontWeight = FontWeight.Black,
    )
}

/** chip 流式换行容器。 */
@Composable
internal fun FlowRowChips(content: @Composable () -> Unit) {
    // FlowRow's content has a scope receiver, so the plain composable lambda is invoked inside it.
    FlowRow(
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalArrangement = Arrangement.spacedBy(7.dp),
        content = { content() },
    )
}

/** 本次记录公开范围分段（公开/仅自己）。 */
@Composable
internal fun VisibilitySegment(
    value: RecordVisibility,
    onChange: (RecordVisibility) -> Unit,
) {
    // The tinted, rounded Row forms the track. The 3dp padding insets the two options inside it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(SbColors.Neutral.ink.copy(alpha = 0.06f))
            .padding(3.dp),
    ) {
        // The options are fixed as two pairs in this order. An option is selected when it equals
        // value, so it is highlighted only if value is one of these two.
        listOf(
            RecordVisibility.PUBLIC to "公开",
            RecordVisibility.SELF_ONLY to "仅自己",
        ).forEach { (option, label) ->
            val selected = value == option
            // Shadow comes before clip, so it draws outside the rounded shape. Clickable comes
            // after clip, so the ripple is confined to the shape, and padding comes last, so the
            // padded area is also tappable.
            val chipShape = RoundedCornerShape(11.dp)
            Text(
                label,
                modifier = Modifier
                    .weight(1f)
                    .then(
                        if (selected) Modifier.shadow(
                            elevation = 3.dp,
                            shape = chipShape,
                            spotColor = WarmColors.shadowSpot,
                        ) else Modifier,
                    )
                    .clip(chipShape)
                    .background(if (selected) Color.White else Color.Transparent)
                    .clickable { onChange(option) }
                    .padding(vertical = 8.dp),
                color = if (selected) WarmColors.primary else SbColors.Neutral.ink2,
                fontSize = 13.sp,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * These are parallel lists. The segmented control's index picks the value at the same position, so
 * index 1 sends "MEDIUM". The two lists must keep the same length and order.
 */
private val DIFFICULTY_OPTIONS = listOf("入门", "进阶", "高难")
private val DIFFICULTY_VALUES = listOf("EASY", "MEDIUM", "HARD")

/** 「保存为路线」sheet：命名 / 难度 / 是否公开。 */
@Composable
private fun SaveAsRouteSheet(
    saving: Boolean,
    onDismiss: () -> Unit,
    onSave: (name: String, difficulty: String, privacy: String) -> Unit,
) {
    var name by remember { mutableStateOf("") }
    // Difficulty is stored as an index into DIFFICULTY_OPTIONS and starts at 0, the first option.
    var difficulty by remember { mutableStateOf(0) }
    var publicRoute by remember { mutableStateOf(true) }
    SbBottomSheet(onDismiss = onDismiss) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(SbSpacingGenerated.lg),
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
        ) {
            Text("另存为路线", style = SbTypeGenerated.titleMd, color = SbColors.Neutral.ink)
            SbTextField(
                value = name,
                onValueChange = { name = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = "给这条路线取个名字",
            )
            SbSegmentedControl(
                options = DIFFICULTY_OPTIONS,
                selectedIndex = difficulty,
                onSelect = { difficulty = it },
                modifier = Modifier.fillMaxWidth(),
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text("公开路线", style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink, modifier = Modifier.weight(1f))
                Switch(checked = publicRoute, onCheckedChange = { publicRoute = it })
            }
            // Saving requires a name that is not blank, but the name is passed on untrimmed.
            // Privacy is sent as "PUBLIC" or "PRIVATE" depending on the switch.
            SbButton(
                text = "保存到路线库",
                onClick = { onSave(name, DIFFICULTY_VALUES[difficulty], if (publicRoute) "PUBLIC" else "PRIVATE") },
                modifier = Modifier.fillMaxWidth(),
                enabled = !saving && name.isNotBlank(),
                loading = saving,
            )
        }
    }
}

// ── 工具 ──

/** Sage 文字色（#3E7556）。 */
internal val SageInk = Color(0xFF3E7556)

/** 由本地轨迹合成回放预览数据。 */
fun GpsSavePayload.toReplayData(): ReplayData {
    // The path and its breaks are grouped into segments. These are then combined with the start
    // time and elapsed seconds to produce timed points for the preview.
    val segments = segmentsOf(path, breaks)
    val timed: List<List<TimedPoint>> =
        timedSegments(segments, startedAtMs, elapsedSec)
    // The single member is marked as both owner and viewer, with empty ids. hasTrack needs at
    // least two path points, so a one-point path is flagged as having no track.
    val me = ReplayMember(
        userId = "",
        recordId = "",
        nickname = "draft",
        avatarUrl = null,
        gender = null,
        isOwner = true,
        isViewer = true,
        hasTrack = path.size >= 2,
        segments = timed,
        distanceM = distanceM,
        elapsedSec = elapsedSec,
        paceSecPerKm = paceSecPerKm,
        colorIndex = 0,
    )
    // Kind is "SOLO" with exactly one member. recordId is the literal "draft" and title is null,
    // as is the session time.
    return ReplayData(
        recordId = "draft",
        kind = "SOLO",
        sessionAtMs = null,
        title = null,
        members = listOf(me),
    )
}
