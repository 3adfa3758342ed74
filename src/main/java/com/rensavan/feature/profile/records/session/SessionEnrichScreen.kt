/*
 * Displays and edits one record: a spinner shows until the view model's `load()` finishes, then a
 * form shows the view model's text, image, location and duration flows and sends each edit back
 * through its callbacks. Image uploads go through the media sender and places come from the
 * location picker, and both write back into the view model. One-shot view model events go to
 * `handleSessionEnrichEvent`, which gets `onDone` and the toast state. The error toast, the
 * upload-in-progress flag and the delete-confirm flag are held in local remembered state.
 * `model.delete()` is called only from the confirm modal's primary action. `EnrichImageGrid` lays
 * out thumbnails and an add cell in rows of three, and `epochMillisToDateLabel` turns the
 * auto-session date into a relative label.
 */
package com.rensavan.feature.profile.records.session

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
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
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.component.ModalAction
import com.rensavan.design.component.SbAvatar
import com.rensavan.design.component.SbAvatarSize
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbDurationPicker
import com.rensavan.design.component.SbModal
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbToast
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.im.media.rememberMediaSender
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.profile.records.data.model.RecordType
import com.rensavan.feature.profile.records.location.PickedLocation
import com.rensavan.feature.profile.records.location.rememberLocationPicker
import kotlinx.coroutines.flow.collectLatest
import kotlinx.datetime.Clock
import kotlinx.datetime.DatePeriod
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun SessionEnrichScreen(
    onDone: () -> Unit,
    model: SessionEnrichViewModel = koinViewModel(),
) {
    // The State object itself is kept because it is passed whole to `SessionEnrichTopBar`, while
    // `record` below is the delegated read used in this body.
    val recordState = model.record.collectAsState()
    val record by recordState
    val text by model.text.collectAsState()
    val images by model.images.collectAsState()
    val location by model.location.collectAsState()
    val locationLat by model.locationLat.collectAsState()
    val locationLng by model.locationLng.collectAsState()
    val duration by model.durationMinutes.collectAsState()
    val loading by model.loading.collectAsState()
    val saving by model.saving.collectAsState()
    val deleting by model.deleting.collectAsState()
    // These three flags live only in this composition and are not part of the view model's flows;
    // each is reset by the code paths below.
    val errorToast = remember { mutableStateOf<String?>(null) }
    val uploadingImage = remember { mutableStateOf(false) }
    val showDeleteConfirm = remember { mutableStateOf(false) }
    // Keyed on `Unit`, so `load()` runs once when the screen enters composition and not again on
    // recomposition.
    LaunchedEffect(Unit) { model.load() }

    // 图片上传：相册挑 → 上传 → push URL 到 images。
    val mediaControls = rememberMediaSender(
        onUploading = { uploadingImage.value = it },
        onResult = { result ->
            val media = result.getOrNull()
            if (media != null) {
                // Only media whose type string equals "IMAGE" is added; any other successful
                // upload is dropped and a toast is shown instead.
                if (media.type == "IMAGE") {
                    model.onAddImageUrl(media.url)
                } else {
                    errorToast.value = "仅支持添加图片"
                }
            }
            result.exceptionOrNull()?.let {
                // A `Result` holds either a value or an exception, so at most one of the two toast
                // branches runs; a failure without a message falls back to the generic text.
                errorToast.value = it.message ?: "图片上传失败"
            }
        },
    )

    // 地点：挑中后回写 name + lat/lng。
    val locationPicker = rememberLocationPicker(
        onPicked = { picked ->
            model.onLocationPicked(picked.name, picked.lat, picked.lng)
        },
    )

    // VM events 路由：toast / 返回上一页。
    LaunchedEffect(model) {
        // `collectLatest` cancels the handling of an earlier event if a new one arrives while it
        // is still suspended; keying on `model` restarts collection if the view model instance
        // changes.
        model.events.collectLatest { evt -> handleSessionEnrichEvent(evt, onDone, errorToast) }
    }

    // A delegated property cannot be smart-cast, so it is copied to a local first. The `when`
    // covers `null` and all three `RecordType` values, so it stays exhaustive without an `else`
    // and will stop compiling if a new type is added.
    val record_ = record
    val kindTitle = when (record_?.type) {
        null -> "记录详情"
        RecordType.AUTO_SESSION -> "运动记录"
        RecordType.MANUAL_POST -> "编辑动态"
        RecordType.GPS_TRACK -> "GPS 轨迹"
    }

    SbScreenScaffold(
        containerColor = SbColors.Neutral.background,
        topBar = {
            // 自己的记录右上角是删除按钮，点击后先弹二次确认。
            SessionEnrichTopBar(kindTitle, onDone, recordState, showDeleteConfirm)
        },
    ) { pad ->
        Box(modifier = Modifier.fillMaxSize().padding(pad)) {
            // While loading, only the spinner is shown, so none of the form callbacks can fire
            // before the record is available.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = SbColors.Brand.primary,
                )
            } else {
                Column(
                    modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                ) {
                    // Comparing `?.type` with a non-null constant lets the compiler treat
                    // `recordSnapshot` as non-null inside the `if`, which is why `.partner` and
                    // `.sportType` are read without `?.` there.
                    val recordSnapshot = record
                    // 头部 — 跟谁 + 时间（仅自动记录）。
                    if (recordSnapshot?.type == RecordType.AUTO_SESSION) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(SbColors.Chat.selfMale)
                                .padding(horizontal = SbSpacingGenerated.lg, vertical = SbSpacingGenerated.md),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
                        ) {
                            // A missing partner passes null for both the image and the fallback
                            // text, and the avatar component decides what to draw.
                            SbAvatar(imageUrl = recordSnapshot.partner?.avatarUrl, size = SbAvatarSize.Md, fallbackText = recordSnapshot.partner?.nickname)
                            Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                                val partnerName = recordSnapshot.partner?.nickname ?: "搭子"
                                // The stored sport key is matched against `SportType` entry names.
                                // A key with no matching entry is shown as the raw string, and a
                                // null key shows the generic "运动".
                                val sportLbl = recordSnapshot.sportType?.let { key ->
                                    SportType.entries.firstOrNull { it.name == key }?.label ?: key
                                } ?: "运动"
                                Text(
                                    text = "和 $partnerName · $sportLbl",
                                    color = SbColors.Neutral.ink,
                                    style = SbTypeGenerated.titleMd,
                                )
                                // A null session date gives an empty label, so the line then
                                // starts with " · ".
                                val dateLbl = recordSnapshot.sessionDate?.let { epochMillisToDateLabel(it) } ?: ""
                                Text(
                                    text = "$dateLbl · 系统自动记录的约局",
                                    color = SbColors.Neutral.ink2,
                                    style = SbTypeGenerated.labelMd,
                                )
                            }
                        }
                    }

                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(SbSpacingGenerated.lg),
                        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
                    ) {
                        // 文字输入框。
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(SbRadiusGenerated.md))
                                .background(SbColors.Neutral.surface)
                                .border(1.dp, SbColors.Neutral.divider, RoundedCornerShape(SbRadiusGenerated.md))
                                .padding(SbSpacingGenerated.md),
                        ) {
                            // The field is controlled: it shows whatever `text` the view model
                            // emits, and each keystroke only reaches the screen after `onText` is
                            // reflected back through `model.text`.
                            BasicTextField(
                                value = text,
                                onValueChange = model::onText,
                                modifier = Modifier.fillMaxWidth().height(120.dp),
                                textStyle = SbTypeGenerated.bodyMd.copy(color = SbColors.Neutral.ink),
                                cursorBrush = SolidColor(SbColors.Brand.primary),
                                decorationBox = { inner ->
                                    Box {
                                        // The placeholder is drawn in the same Box underneath the
                                        // editable content and only while the text is empty.
                                        // `inner()` must still be called or neither the text nor
                                        // the cursor renders.
                                        if (text.isEmpty()) {
                                            Text(
                                                text = "写点什么 · 比如：今天打得真酣畅！",
                                                color = SbColors.Neutral.ink3,
                                                style = SbTypeGenerated.bodyMd,
                                            )
                                        }
                                        inner()
                                    }
                                },
                            )
                        }

                        // 图片区（3 列网格，含"+"按钮）。
                        EnrichImageGrid(
                            images = images,
                            onAdd = {
                                if (!uploadingImage.value && images.size < 9) {
                                    // The picker only opens when no upload is running and there
                                    // are fewer than 9 images. The check happens at pick time, so
                                    // the count is not checked again when the upload result
                                    // arrives.
                                    mediaControls.pickFromAlbum()
                                }
                            },
                            onRemove = model::removeImage,
                            uploading = uploadingImage.value,
                        )

                        // 地点（点击打开地点选择器）。
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clip(RoundedCornerShape(SbRadiusGenerated.md))
                                .background(SbColors.Neutral.surface)
                                .border(1.dp, SbColors.Neutral.divider, RoundedCornerShape(SbRadiusGenerated.md))
                                .clickable {
                                    // 已选过 → 把当前地点传进去；首次 → 传 null。
                                    val current = if (locationLat != null && locationLng != null) {
                                        // Both coordinates were null-checked in the condition, but
                                        // delegated reads cannot be smart-cast, so `!!` restates
                                        // that. A null name with coordinates present is passed as
                                        // an empty string.
                                        PickedLocation(location.orEmpty(), locationLat!!, locationLng!!)
                                    } else {
                                        null
                                    }
                                    // Passing null tells the picker there is no previous
                                    // selection; otherwise it opens on the current place.
                                    locationPicker(current)
                                }
                                .padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.md),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
                        ) {
                            Text("📍", style = SbTypeGenerated.bodyMd)
                            // The placeholder text appears only when `location` is null. The muted
                            // color is also used for an empty string.
                            Text(
                                text = location ?: "添加地点（选填）",
                                color = if (location.isNullOrEmpty()) SbColors.Neutral.ink3 else SbColors.Neutral.ink,
                                style = SbTypeGenerated.bodyMd,
                                modifier = Modifier.weight(1f),
                            )
                            Text("›", color = SbColors.Neutral.ink3, style = SbTypeGenerated.bodyMd)
                        }

                        // 时长选择。
                        SbDurationPicker(
                            selectedMinutes = duration,
                            onSelect = model::onDuration,
                            modifier = Modifier.fillMaxWidth(),
                        )

                        Spacer(Modifier.height(SbSpacingGenerated.xl))

                        // 底部 CTA（保存到这条记录）。
                        SbButton(
                            text = "保存到这条记录",
                            onClick = { model.save() },
                            modifier = Modifier.fillMaxWidth(),
                            loading = saving,
                            enabled = !saving,
                        )

                        Spacer(Modifier.height(SbSpacingGenerated.lg))
                    }
                }
            }

            // Toast。
            errorToast.value?.let { msg ->
                Box(modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = SbSpacingGenerated.xxxl)) {
                    SbToast(message = msg)
                }
                // Keyed on the message, so a different message restarts the 1800 ms timer. Setting
                // the same string again leaves the state unchanged and does not restart it.
                // Clearing to null removes both the toast and this effect.
                LaunchedEffect(msg) {
                    kotlinx.coroutines.delay(1800)
                    errorToast.value = null
                }
            }
        }

        // 删除确认弹窗（删除前必须二次确认）。
        if (showDeleteConfirm.value) {
            // Confirming clears the flag before `delete()`, so the modal closes at once. Cancel
            // and dismiss only clear the flag.
            SbModal(
                title = "删除这条记录？",
                description = "删除后无法恢复。",
                primaryAction = ModalAction(
                    label = "删除",
                    onClick = {
                        showDeleteConfirm.value = false
                        model.delete()
                    },
                    isDanger = true,
                ),
                secondaryAction = ModalAction(
                    label = "取消",
                    onClick = { showDeleteConfirm.value = false },
                ),
                onDismiss = { showDeleteConfirm.value = false },
            )
        }
    }
}

/**
 * Builds one composable cell per image, plus an add cell while there are fewer than 9 images, then
 * splits the cells into rows of `columns`. For example, 4 images give 5 cells laid out as rows of
 * 3 and 2. 9 images give no add cell and three full rows.
 */
@Composable
private fun EnrichImageGrid(
    images: List<String>,
    onAdd: () -> Unit,
    onRemove: (Int) -> Unit,
    uploading: Boolean,
    modifier: Modifier = Modifier,
) {
    // 3 列网格：每个图 96dp，含"+"按钮（最多 9 张）。
    val cellSize = 96.dp
    val cellShape = RoundedCornerShape(SbRadiusGenerated.sm)
    val columns = 3
    // The list is rebuilt on every composition. Each thumbnail lambda captures its index, so
    // `onRemove` receives the image's position in the list that was last passed in.
    val items = buildList<@Composable () -> Unit> {
        images.forEachIndexed { idx, url ->
            add {
                Box(
                    modifier = Modifier
                        .size(cellSize)
                        .clip(cellShape)
                        .background(SbColors.Neutral.divider),
                ) {
                    // The URL is handed to Coil as is. `Crop` fills the fixed square cell and
                    // trims the overflow.
                    coil3.compose.AsyncImage(
                        model = url,
                        contentDescription = "图片 ${idx + 1}",
                        contentScale = ContentScale.Crop,
                        modifier = Modifier.fillMaxSize(),
                    )
                    // 删除按钮（右上角角标）。
                    IconButton(
                        onClick = { onRemove(idx) },
                        modifier = Modifier.align(Alignment.TopEnd).size(22.dp),
                    ) {
                        androidx.compose.material3.Icon(
                            imageVector = Icons.Filled.Close,
                            contentDescription = "删除图片",
                            modifier = Modifier.size(12.dp),
                            tint = SbColors.Neutral.surface,
                        )
                    }
                }
            }
        }
        // The add cell disappears at 9 images. This matches the 9-image check in the caller's
        // `onAdd`.
        if (images.size < 9) {
            add {
                Box(
                    modifier = Modifier
                        .size(cellSize)
                        .clip(cellShape)
                        .background(SbColors.Neutral.background)
                        .border(1.dp, SbColors.Neutral.divider, cellShape)
                        .clickable(enabled = !uploading, onClick = onAdd),
                    contentAlignment = Alignment.Center,
                ) {
                    // While an upload runs, the add cell shows a spinner and its click is disabled
                    // through `clickable(enabled = !uploading)`.
                    if (uploading) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            color = SbColors.Brand.primary,
                            strokeWidth = 2.dp,
                        )
                    } else {
                        androidx.compose.material3.Icon(
                            imageVector = Icons.Filled.Add,
                            contentDescription = "添加图片",
                            modifier = Modifier.size(28.dp),
                            tint = SbColors.Neutral.ink3,
                        )
                    }
                }
            }
        }
    }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
    ) {
        // The last chunk may hold fewer than three cells. The rows do not fill the width, so a
        // short row stays left-aligned.
        for (row in items.chunked(columns)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                verticalAlignment = Alignment.Top,
            ) {
                row.forEach { it() }
            }
        }
    }
}

/**
 * Both instants are converted to dates in the system default time zone and compared by calendar
 * date, not by elapsed hours. If the local date is 5 March, a time on 5 March gives "今天", one on 4
 * March gives "昨天", and one on 1 March gives "3月1日". No year is shown, and future dates other than
 * today also fall into the month/day form.
 */
private fun epochMillisToDateLabel(epochMillis: Long): String {
    // 标签用相对口吻（"今天" / "昨天" / "M月D日"），不显示完整时间戳。
    val tz = TimeZone.currentSystemDefault()
    val now = Clock.System.now().toLocalDateTime(tz)
    val target = Instant.fromEpochMilliseconds(epochMillis).toLocalDateTime(tz)
    val sameDay = target.date == now.date
    // Subtracting a `DatePeriod` works on calendar dates, so month and year boundaries are
    // handled. For example, 1 March minus one day gives the last day of February.
    val yesterday = target.date == now.date.minus(DatePeriod(days = 1))
    return when {
        sameDay -> "今天"
        yesterday -> "昨天"
        else -> "${target.monthNumber}月${target.dayOfMonth}日"
    }
}
