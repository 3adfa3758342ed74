/*
 * Renders a form for composing a group topic and hands its fields to GroupTopicComposeViewModel.
 * Title, body and the recruit switch live in local Compose state and reach the model only when the
 * publish button calls model.submit. Cover URL, location draft and the locating and submitting
 * flags are StateFlows owned by the model and collected here. Cover images go through a media
 * sender that reports upload progress and a Result, and only an IMAGE upload is forwarded to
 * model.setCover. Model events feed a single toast slot and, on Created, trigger a delayed
 * navigation back.
 */
package com.rensavan.feature.group.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Place
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import coil3.compose.AsyncImage
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTextField
import com.rensavan.design.component.SbToast
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.im.media.rememberMediaSender
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import org.koin.compose.viewmodel.koinViewModel

/**
 * 群内话题编写页：标题、正文、可选封面、可选位置与召集开关，提交后返回上一页。
 */
@Composable
fun GroupTopicComposeScreen(
    navController: NavController,
    model: GroupTopicComposeViewModel = koinViewModel(),
) {
    // Drives only the loading look of the publish button at the bottom of the form.
    val submitting by model.submitting.collectAsState()
    // These drafts use remember, not rememberSaveable, so they survive recomposition but are lost
    // if the activity is recreated.
    var title by remember { mutableStateOf("") }
    var content by remember { mutableStateOf("") }
    var recruit by remember { mutableStateOf(false) }
    // One slot shared by upload errors, model events and the success text; a newer message
    // replaces the older one and restarts the hide timer further down.
    var toast by remember { mutableStateOf<String?>(null) }
    // Only ever set to true, by a Created event; it keys the effect that leaves the screen.
    var created by remember { mutableStateOf(false) }

    // 封面：相册选图后上传，仅接受 IMAGE
    val coverUrl by model.coverImageUrl.collectAsState()
    val locationDraft by model.locationDraft.collectAsState()
    val geocoding by model.locating.collectAsState()
    // Toggled by the media sender's onUploading callback; while true the empty cover box is not
    // clickable and shows a spinner instead of its hint.
    var coverUploading by remember { mutableStateOf(false) }
    // A non-IMAGE upload never reaches model.setCover, so coverUrl stays as it was; a failure with
    // a null message falls back to a fixed text.
    val mediaSender = rememberMediaSender(
        onUploading = { coverUploading = it },
        onResult = { result ->
            result.onSuccess { uploaded ->
                if (uploaded.type == "IMAGE") model.setCover(uploaded.url)
                else toast = "封面仅支持图片"
            }.onFailure { toast = it.message ?: "图片上传失败" }
        },
    )

    // Keyed on model, so collection starts once per model instance; collectLatest cancels an
    // unfinished handler when a new event arrives, which costs nothing here because each branch
    // only assigns state.
    LaunchedEffect(model) {
        model.events.collectLatest { event ->
            when (event) {
                is GroupTopicComposeEvent.Created -> { toast = "已创建"; created = true }
                is GroupTopicComposeEvent.Toast -> toast = event.message
            }
        }
    }
    // 创建成功后稍等片刻再返回
    LaunchedEffect(created) {
        // The first run sees false and does nothing; the effect runs again only when created flips
        // to true.
        if (created) {
            // The 800 ms pause lets the success toast appear before leaving; its own 2000 ms timer
            // is longer, so the toast goes away with the screen.
            delay(800)
            popBackStackSafely(navController)
        }
    }

    SbScreenScaffold(
        topBar = {
            val backAction = IconAction(Icons.AutoMirrored.Filled.ArrowBack, { popBackStackSafely(navController) }, "返回")
            SbTopBar(
                title = "发话题",
                action = backAction,
            )
        },
        containerColor = SbColors.Neutral.surface,
    ) { padding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(SbSpacingGenerated.lg),
            ) {
                // Length is capped by SbTextField's maxLength; unlike the body field,
                // onValueChange here does no length check of its own.
                SbTextField(
                    value = title,
                    onValueChange = { title = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = "话题标题",
                    placeholder = "想聊点什么？",
                    maxLength = 100,
                )
                Spacer(Modifier.height(SbSpacingGenerated.md))

                // 正文最多 2000 字，超出的输入被忽略
                OutlinedTextField(
                    value = content,
                    onValueChange = { if (it.length <= 2000) content = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(160.dp),
                    placeholder = { Text("说说组队要玩什么、约在哪几点…") },
                )
                Spacer(Modifier.height(SbSpacingGenerated.md))

                // A non-null cover swaps the dashed picker for a cropped preview with a remove
                // button; clearing it brings the picker back.
                if (coverUrl != null) {
                    Box {
                        AsyncImage(
                            model = coverUrl,
                            contentDescription = "话题封面",
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(120.dp)
                                .clip(RoundedCornerShape(12.dp)),
                            contentScale = ContentScale.Crop,
                        )
                        // Aligned to the top end of the preview so it overlays the image instead
                        // of sitting below it.
                        IconButton(
                            onClick = { model.clearCover() },
                            modifier = Modifier.align(Alignment.TopEnd),
                        ) {
                            Icon(Icons.Filled.Close, contentDescription = null)
                        }
                    }
                } else {
                    // clickable comes after clip, so the ripple stays inside the rounded shape;
                    // enabled = !coverUploading blocks a second album pick while an upload is
                    // running.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(120.dp)
                            .border(1.dp, SbColors.Neutral.ink3.copy(alpha = 0.4f), RoundedCornerShape(12.dp))
                            .clip(RoundedCornerShape(12.dp))
                            .background(SbColors.Neutral.warmSurface)
                            .clickable(enabled = !coverUploading) { mediaSender.pickFromAlbum() },
                        contentAlignment = Alignment.Center,
                    ) {
                        if (coverUploading) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(24.dp),
                                color = SbColors.Brand.primary,
                                strokeWidth = 2.dp,
                            )
                        } else {
                            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                                Text("＋", color = SbColors.Neutral.ink3, style = SbTypeGenerated.headlineLg)
                                Spacer(Modifier.height(SbSpacingGenerated.xs))
                                Text("添加封面（选填）", color = SbColors.Neutral.ink2, style = SbTypeGenerated.bodyMd)
                            }
                        }
                    }
                }
                Spacer(Modifier.height(SbSpacingGenerated.md))

                // 位置：定位后显示地址文本，可清除
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The label only reflects whether a draft exists; while the model reports
                    // locating, the button is disabled and shows loading, so a second capture
                    // cannot start mid-lookup.
                    SbButton(
                        text = if (locationDraft == null) "加位置" else "更新位置",
                        onClick = { model.captureLocation() },
                        variant = SbButtonVariant.Secondary,
                        enabled = !geocoding,
                        loading = geocoding,
                        icon = Icons.Filled.Place,
                    )
                    // Copied to a local val because a delegated property cannot be smart-cast to
                    // non-null.
                    val draft = locationDraft
                    if (draft != null) {
                        Spacer(Modifier.width(SbSpacingGenerated.sm))
                        // A draft with a null text still counts as located and shows a fallback
                        // label; weight(1f) gives the text the remaining width so the clear button
                        // stays at the end.
                        Text(
                            draft.text ?: "已定位",
                            modifier = Modifier.weight(1f),
                            color = SbColors.Neutral.ink2,
                            style = SbTypeGenerated.labelMd,
                        )
                        // Clearing goes through the model, which owns the draft; the button then
                        // switches back to its add label.
                        IconButton(onClick = { model.clearLocation() }) {
                            Icon(Icons.Filled.Close, contentDescription = null)
                        }
                    }
                }
                Spacer(Modifier.height(SbSpacingGenerated.md))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(modifier = Modifier.weight(1f)) {
                        Text("仅限女搭子召集", color = SbColors.Neutral.ink, style = SbTypeGenerated.bodyLg)
                        Text("开启后话题将显示「召集」徽标", color = SbColors.Neutral.ink3, style = SbTypeGenerated.labelMd)
                    }
                    // Toggling makes no model call; the value is read only when publishing.
                    Switch(checked = recruit, onCheckedChange = { recruit = it })
                }
                Spacer(Modifier.height(SbSpacingGenerated.xl))

                // Title, content and recruit are passed as they are, with no emptiness check on
                // this screen; the model's submitting flag drives the loading state.
                SbButton(
                    text = "发布",
                    onClick = { model.submit(title, content, recruit) },
                    modifier = Modifier.fillMaxWidth(),
                    loading = submitting,
                )
            }

            // Copied for the same smart-cast reason as draft.
            val message = toast
            if (message != null) {
                // Placed after the Column inside the same Box, so the toast draws on top of the
                // form; the bottom offset is twice the xxl spacing token.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = SbSpacingGenerated.xxl * 2),
                ) {
                    SbToast(message)
                }
                // 提示显示一段时间后自动消失
                LaunchedEffect(message) {
                    // Keyed on the text, so a different message restarts the 2 s timer, while
                    // setting the same text again while it shows leaves the key unchanged and does
                    // not restart it.
                    delay(2000)
                    toast = null
                }
            }
        }
    }
}
