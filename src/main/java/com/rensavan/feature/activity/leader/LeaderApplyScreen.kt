/*
 * Renders the leader application screen. It reads one state object from LeaderApplyViewModel and
 * sends every user edit back to that model. On first composition it asks the model to load, then
 * picks a layout from applicationStatus: an approved card, a pending card, or the editable form
 * for any other value. The form writes experience, sport toggles and the certificate URL into the
 * model, and submit is called without arguments, so it works from what the model already holds.
 */
package com.rensavan.feature.activity.leader

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbCard
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTextField
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.match.ui.SportCategoryPicker
import com.rensavan.feature.profile.avatar.rememberAvatarPicker
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun LeaderApplyScreen(
    onBack: () -> Unit,
    model: LeaderApplyViewModel = koinViewModel(),
) {
    // collectAsState turns the model's ui flow into Compose state, so each newly emitted state
    // recomposes this screen with the latest values.
    val state by model.ui.collectAsState()
    // Keying on Unit runs load once when the screen enters composition rather than on every
    // recomposition; leaving and re-entering the screen runs it again.
    LaunchedEffect(Unit) { model.load() }

    // The picker hands back a Result, and only a success passes its value to setCertUrl, so a
    // failed upload leaves certUrl as it was; onUploading is empty, so nothing here changes during
    // the upload.
    val pickCert = rememberAvatarPicker(
        onUploading = {},
        onResult = { r -> r.getOrNull()?.let { model.setCertUrl(it) } },
        biz = "ACTIVITY_IMAGE",
    )

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "领队认证",
                action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, onBack, "返回"),
            )
        },
    ) { pad ->
        Column(
            modifier = Modifier
                .padding(pad)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(SbSpacingGenerated.lg),
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
        ) {
            // Status strings are matched exactly, so any value other than these two, including one
            // in different case, shows the form.
            when (state.applicationStatus) {
                "APPROVED" -> {
                    SbCard(modifier = Modifier.fillMaxWidth()) {
                        Text(
                            "领队身份已通过",
                            style = SbTypeGenerated.titleMd,
                            color = SbColors.Neutral.ink,
                        )
                        Spacer(Modifier.height(SbSpacingGenerated.xs))
                        Text(
                            "方案与约球里可见你的领队角色",
                            style = SbTypeGenerated.bodyMd,
                            color = SbColors.Neutral.ink,
                        )
                    }
                }
                "PENDING" -> {
                    SbCard(modifier = Modifier.fillMaxWidth()) { Text(
                            "申请已提交，审核中",
                            style = SbTypeGenerated.bodyMd,
                            color = SbColors.Neutral.ink,
                    ) }
                }
                else -> {
                    SbTextField(
                        value = state.experience,
                        onValueChange = model::setExperience,
                        label = "带队经验",
                        modifier = Modifier.fillMaxWidth(),
                    )
                    Text(
                        "擅长运动",
                        style = SbTypeGenerated.titleMd,
                        color = SbColors.Neutral.ink,
                    )
                    // Selection is tested by the sport's name against selectedSports, so the
                    // picker redraws once toggleSport leads to a new state; the fixed 260dp height
                    // keeps it bounded inside the vertically scrolling column.
                    SportCategoryPicker(
                        isSelected = { it.name in state.selectedSports },
                        onSport = { model.toggleSport(it) },
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(260.dp),
                    )
                    // The label depends only on whether certUrl is set, and tapping again after an
                    // upload opens the picker again.
                    SbButton(
                        text = if (state.certUrl == null) "上传证书（选填）" else "已上传证书",
                        onClick = { pickCert() },
                        variant = SbButtonVariant.Secondary,
                        modifier = Modifier.fillMaxWidth(),
                    )
                    // Shown only while the state holds an error, placed just above the submit
                    // button.
                    state.error?.let { err ->
                        Text(
                            err,
                            style = SbTypeGenerated.labelMd,
                            color = SbColors.Semantic.danger,
                        )
                    }
                    // Disabling while submitting keeps a second tap from calling submit again
                    // before the first call has settled.
                    SbButton(
                        text = "提交申请",
                        onClick = { model.submit() },
                        modifier = Modifier.fillMaxWidth(),
                        loading = state.submitting,
                        enabled = !state.submitting,
                    )
                    // This note sits under the form and stays only while the status still routes
                    // here; if applicationStatus becomes PENDING or APPROVED, the whole form and
                    // this note are replaced by that status card.
                    if (state.submitted) {
                        Text(
                            "申请已提交",
                            style = SbTypeGenerated.bodyMd,
                            color = SbColors.Neutral.ink,
                        )
                    }
                }
            }
        }
    }
}
