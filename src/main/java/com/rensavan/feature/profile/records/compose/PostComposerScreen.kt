/*
 * Builds the post composer form on top of PostComposerViewModel. Every field value is a StateFlow
 * collected here, and each edit goes straight back through a view model method. Local state covers
 * only screen concerns: the toast message, the image-upload flag, the sport sheet and the
 * custom-duration input. Images go from the album through a rememberMediaSender upload to
 * onAddImageUrl, and locations come back from rememberLocationPicker as a name plus coordinates.
 * One-off events are routed by handlePostComposerEvent, and publishing combines canSubmit with the
 * submitting and uploading flags.
 */
package com.rensavan.feature.profile.records.compose

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbBottomSheet
import com.rensavan.design.component.SbToast
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.common.warm.warmCard
import com.rensavan.feature.im.media.rememberMediaSender
import com.rensavan.feature.match.data.model.sportLabelOf
import com.rensavan.feature.profile.records.data.model.RecordCategory
import com.rensavan.feature.profile.records.data.model.RecordVisibility
import com.rensavan.feature.profile.records.location.PickedLocation
import com.rensavan.feature.profile.records.location.rememberLocationPicker
import com.rensavan.feature.route.finish.FlowRowChips
import com.rensavan.feature.route.finish.FormLabel
import com.rensavan.feature.route.finish.VisibilitySegment
import com.rensavan.feature.route.track.ui.WarmOptionChip
import org.koin.compose.viewmodel.koinViewModel

/**
 * 发动态页：文字、最多 9 张图、运动类型、时长、地点、可见范围、（认证陪练）分区、同步广场。
 * 有字或有图才能发布；发布成功后返回。
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun PostComposerScreen(
    onBack: () -> Unit,
    viewModel: PostComposerViewModel = koinViewModel(),
) {
    // text is kept as a State rather than a delegated value, so the same object can be passed to
    // PostComposerContentWrapper, which reads it inside the decoration box.
    val textState = viewModel.text.collectAsState()
    val images by viewModel.images.collectAsState()
    val sportType by viewModel.sportType.collectAsState()
    val location by viewModel.location.collectAsState()
    val locationLat by viewModel.locationLat.collectAsState()
    val locationLng by viewModel.locationLng.collectAsState()
    val duration by viewModel.durationMinutes.collectAsState()
    val visibility by viewModel.visibility.collectAsState()
    val category by viewModel.category.collectAsState()
    val inSquare by viewModel.inSquare.collectAsState()
    val isCoach by viewModel.isCoach.collectAsState()
    val submitting by viewModel.submitting.collectAsState()
    val canSubmit by viewModel.canSubmit.collectAsState()
    val toastMsg = remember { mutableStateOf<String?>(null) }
    // uploading is local to the screen. The media sender's onUploading callback sets it, and it
    // blocks both adding images and publishing.
    val uploading = remember { mutableStateOf(false) }
    val showSportSheet = remember { mutableStateOf(false) }
    // showCustom decides whether the custom-minutes field is shown. customText holds the digits
    // typed there, separate from the view model's duration.
    val showCustom = remember { mutableStateOf(false) }
    val customText = remember { mutableStateOf("") }

    LaunchedEffect(viewModel) {
        // Keyed on viewModel, the collector lives as long as this screen stays composed.
        // handlePostComposerEvent gets onBack and the toast state to act on each event.
        viewModel.events.collect { handlePostComposerEvent(it, onBack, toastMsg) }
    }

    // 图片：相册挑 → 上传 → 追加 URL。
    val media = rememberMediaSender(
        onUploading = { uploading.value = it },
        onResult = { r ->
            r.onSuccess { m ->
                if (m.type == "IMAGE") viewModel.onAddImageUrl(m.url) else toastMsg.value = "仅支持添加图片"
            }.onFailure { e -> toastMsg.value = e.message ?: "图片上传失败" }
        },
        imageBiz = "ACTIVITY_IMAGE",
    )
    // 地点：挑中后回写名称 + 经纬度。
    val pickLocation = rememberLocationPicker { picked ->
        viewModel.onLocationPicked(picked.name, picked.lat, picked.lng)
    }

    // The root Box lets the toast overlay the form at the bottom instead of taking layout space.
    Box(Modifier.fillMaxSize().background(WarmColors.page)) {
        // imePadding shrinks the column when the keyboard opens, so the weighted body keeps the
        // text fields above it.
        Column(Modifier.fillMaxSize().imePadding()) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .padding(start = 6.dp, top = 6.dp, end = 14.dp, bottom = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "取消",
                    modifier = Modifier
                        .widthIn(min = 60.dp)
                        .clip(RoundedCornerShape(50))
                        .clickable(onClick = onBack)
                        .padding(8.dp),
                    color = SbColors.Neutral.ink2,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    text = "发动态",
                    modifier = Modifier.weight(1f),
                    color = SbColors.Neutral.ink,
                    textAlign = TextAlign.Center,
                    style = RaceText.heavy(16f),
                )
                // Publishing waits for running image uploads as well as for a running submit.
                val enabled = canSubmit && !submitting && !uploading.value
                // The label switches to 发布中… while submitting. When disabled, the button turns
                // grey and clickable ignores taps.
                Text(
                    text = if (submitting) "发布中…" else "发布",
                    modifier = Modifier
                        .widthIn(min = 60.dp)
                        .clip(RoundedCornerShape(50))
                        .background(if (enabled) WarmColors.primary else SbColors.Neutral.divider)
                        .clickable(enabled = enabled, onClick = viewModel::submit)
                        .padding(horizontal = 14.dp, vertical = 8.dp),
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center,
                )
            }
            // The form body takes the height left under the header bar and scrolls on its own, so
            // the header stays in place.
            Column(
                Modifier
                    .weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 18.dp)
                    .padding(bottom = 20.dp),
            ) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .warmCard(16.dp)
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                ) {
                    // Each edit goes to viewModel.onText and comes back through the text flow. The
                    // decoration box gets the same State, so it sees the current text.
                    BasicTextField(
                        value = textState.value,
                        onValueChange = viewModel::onText,
                        modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp),
                        textStyle = TextStyle(color = SbColors.Neutral.ink, fontSize = 15.sp, lineHeight = 25.sp),
                        cursorBrush = SolidColor(WarmColors.primary),
                        decorationBox = { inner -> PostComposerContentWrapper(textState).Content(inner) },
                    )
                }
                // onAdd ignores taps while an upload runs or once 9 images are listed: with 8
                // images a pick opens, with 9 nothing happens.
                WarmImageGrid(
                    images = images,
                    uploading = uploading.value,
                    onAdd = { if (!uploading.value && images.size < 9) media.pickFromAlbum() },
                    onRemove = viewModel::removeImage,
                    modifier = Modifier.padding(top = 10.dp).fillMaxWidth(),
                )

                FormLabel("运动类型")
                // The row shows the label for the chosen sport name via sportLabelOf, or the
                // placeholder when none is chosen. Tapping it only opens the sport sheet.
                ComposerRow(
                    value = sportType?.let { sportLabelOf(it) },
                    placeholder = "选择运动（选填）",
                    onClick = { showSportSheet.value = true },
                )

                FormLabel("时长")
                // A duration counts as custom only when it is set and is not one of
                // DURATION_PRESETS; a missing duration is neither preset nor custom.
                val isCustom = duration != null && duration !in DURATION_PRESETS
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalArrangement = Arrangement.spacedBy(7.dp),
                ) {
                    // The chip group receives the custom-field visibility and text holders, the
                    // custom flag and the current duration, and it reports picks through
                    // viewModel.onDuration.
                    with(DurationChipsContent({}, showCustom, isCustom, customText, viewModel::onDuration, duration)) { Content() }
                }
                if (showCustom.value) {
                    Row(
                        Modifier.padding(top = 8.dp).warmCard(12.dp).padding(horizontal = 14.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Input is cut to at most three digits, so minutes range from 1 to 999,
                        // and empty or zero input clears the duration. For example, 0042 keeps 004
                        // and sets 4, 12a5 becomes 125, and 000 sets null.
                        BasicTextField(
                            value = customText.value,
                            onValueChange = { v ->
                                val digits = v.filter { it.isDigit() }.take(3)
                                customText.value = digits
                                viewModel.onDuration(digits.toIntOrNull()?.takeIf { it > 0 })
                            },
                            modifier = Modifier.width(80.dp),
                            singleLine = true,
                            textStyle = TextStyle(color = SbColors.Neutral.ink, fontSize = 14.sp),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            cursorBrush = SolidColor(WarmColors.primary),
                        )
                        Text("分钟", color = SbColors.Neutral.ink2, fontSize = 13.sp)
                    }
                }

                FormLabel("地点")
                ComposerRow(
                    value = location,
                    placeholder = "添加地点（选填）",
                    onClick = {
                        // 已选过 → 把当前地点传进去；首次 → 传 null。
                        val current = location?.let { PickedLocation(it, locationLat, locationLng) }
                        pickLocation(current)
                    },
                )

                FormLabel("谁可以看")
                // Changing visibility here also decides whether the square toggle below is
                // offered.
                VisibilitySegment(value = visibility, onChange = viewModel::onVisibility)

                // 认证陪练可把动态归入教学 / 日常分区。
                if (isCoach) {
                    FormLabel("动态分区")
                    FlowRowChips {
                        // Each chip pairs a RecordCategory with its label. A chip is selected when
                        // its category equals the current one, and tapping it calls setCategory.
                        listOf(RecordCategory.TEACHING to "教学动态", RecordCategory.DAILY to "日常动态").forEach { (c, label) ->
                            WarmOptionChip(label = label, selected = category == c, onClick = { viewModel.setCategory(c) })
                        }
                    }
                }

                // 进广场门槛：公开 + 至少一张图。
                if (visibility == RecordVisibility.PUBLIC && images.isNotEmpty()) {
                    // Both the whole row and the switch toggle the flag: the row inverts the
                    // current inSquare, and the switch passes its new checked value.
                    Row(
                        modifier = Modifier
                            .padding(top = 10.dp)
                            .fillMaxWidth()
                            .warmCard(16.dp)
                            .clickable { viewModel.onInSquare(!inSquare) }
                            .padding(horizontal = 14.dp, vertical = 6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("同步到广场", Modifier.weight(1f), color = SbColors.Neutral.ink, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
                        Switch(
                            checked = inSquare,
                            onCheckedChange = viewModel::onInSquare,
                            colors = SwitchDefaults.colors(
                                checkedThumbColor = Color.White,
                                checkedTrackColor = WarmColors.primary,
                                checkedBorderColor = WarmColors.primary,
                            ),
                        )
                    }
                } else if (visibility == RecordVisibility.PUBLIC) {
                    // A public post without images only gets this hint; any other visibility shows
                    // neither the toggle nor the hint.
                    Text(
                        "加了图片后可选「同步到广场」",
                        Modifier.padding(start = 2.dp, top = 8.dp),
                        color = SbColors.Neutral.ink3,
                        fontSize = 11.5.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }

                Spacer(Modifier.padding(top = 12.dp))
                // composerSummary is recomputed on every recomposition from the sport, duration,
                // location and visibility.
                Text(
                    composerSummary(sportType, duration, location, visibility),
                    color = SbColors.Neutral.ink3,
                    fontSize = 12.sp,
                )
            }
        }

        toastMsg.value?.let { msg ->
            Box(Modifier.align(Alignment.BottomCenter).padding(bottom = SbSpacingGenerated.xxxl)) { SbToast(msg) }
            // The clear timer is keyed on the message, so a new message restarts it.
            LaunchedEffect(msg) { clearToastAfterDelay(toastMsg) }
        }
    }

    // The sheet is composed outside the root Box and only while showSportSheet is true.
    if (showSportSheet.value) {
        SbBottomSheet(onDismiss = { showSportSheet.value = false }) {
            // The sheet leaves composition when closed, so tabs and tabIndex are rebuilt on each
            // opening and the first tab is selected again every time.
            val tabs = remember { composerSportTabs() }
            val tabIndex = remember { mutableStateOf(0) }
            Column(Modifier.fillMaxWidth().padding(SbSpacingGenerated.lg)) {
                FlowRowChips {
                    // Each tab is a label paired with its sports; only the label is used for the
                    // tab chip.
                    tabs.forEachIndexed { i, (label, _) ->
                        WarmOptionChip(label = label, selected = tabIndex.value == i, onClick = { tabIndex.value = i })
                    }
                }
                Spacer(Modifier.padding(top = 12.dp))
                FlowRowChips {
                    // The sports of the chosen tab are listed. Selection compares the stored
                    // sportType with each sport's name, and a tap both selects the sport and
                    // closes the sheet.
                    tabs[tabIndex.value].second.forEach { s ->
                        WarmOptionChip(
                            label = s.label,
                            selected = sportType == s.name,
                            onClick = {
                                viewModel.selectSport(s.name)
                                showSportSheet.value = false
                            },
                        )
                    }
                }
            }
        }
    }
}

/** 表单中的可点行：已选值或占位文案 + 右箭头。 */
@Composable
private fun ComposerRow(value: String?, placeholder: String, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .warmCard(16.dp)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null value falls back to the placeholder in the lighter ink3 colour, so unfilled rows
        // read as hints.
        Text(
            value ?: placeholder,
            Modifier.weight(1f),
            color = if (value == null) SbColors.Neutral.ink3 else SbColors.Neutral.ink,
            fontSize = 13.5.sp,
            fontWeight = FontWeight.Bold,
        )
        // The chevron is plain text with no click handling of its own; the whole row takes the
        // tap.
        Text("›", color = SbColors.Neutral.ink3, fontSize = 16.sp)
    }
}
