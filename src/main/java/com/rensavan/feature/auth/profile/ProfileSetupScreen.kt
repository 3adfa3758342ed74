/*
 * Composes the first-time profile form from four ViewModel flows (data, ui, locate and referral).
 * Local flags hold the sheets, the optional section, the toast and the nickname suggestion batch.
 * Edits go through callback objects remembered per viewModel, so each change is written to the VM
 * and the screen redraws from the flows. One-shot events are collected in a LaunchedEffect and
 * passed to ProfileSetupEventHandler, which gets the NavController and the toast state. The footer
 * and the progress line are derived from data on each composition, and submitting is disabled only
 * while ui is Loading.
 */
package com.rensavan.feature.auth.profile

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbChip
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTextField
import com.rensavan.design.component.SbToast
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.auth.data.model.Gender
import com.rensavan.feature.auth.data.model.UniversityChoice
import com.rensavan.feature.auth.ui.ProfilePickerRow
import com.rensavan.feature.auth.ui.UiState
import com.rensavan.feature.auth.ui.UniversitySearchSheet
import com.rensavan.feature.common.city.CityPickerSheet
import com.rensavan.feature.common.city.rememberCityLocationPermissionRequest
import com.rensavan.feature.common.warm.WarmColors
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import org.koin.compose.viewmodel.koinViewModel

/**
 * 首次填写资料页：昵称（含候选）、性别、常驻城市（热门 / 定位 / 城市表），选填的在校大学生与邀请码；
 * 底栏显示还差的必填项并提交。提交成功进入主页（见 [ProfileSetupEventHandler]）。
 */
@Composable
fun ProfileSetupScreen(
    navController: NavController,
    viewModel: ProfileSetupViewModel = koinViewModel(),
) {
    // d holds the form values. Every field below reads from it rather than keeping its own copy.
    val d by viewModel.data.collectAsState()
    val ui by viewModel.ui.collectAsState()
    // The locate state drives both the fill link's label and the city sheet.
    val locate by viewModel.locate.collectAsState()
    val referral by viewModel.referral.collectAsState()
    // The message is kept in a MutableState and passed as is to the event handler. The handler can
    // set it, and the overlay at the bottom clears it after two seconds.
    val toastMsg = remember { mutableStateOf<String?>(null) }
    // batch only selects which nickname suggestions are shown. Bumping it recomputes the
    // suggestion content.
    var batch by remember { mutableIntStateOf(0) }
    var showCitySheet by remember { mutableStateOf(false) }
    var showUniversitySheet by remember { mutableStateOf(false) }
    // Starts false, so the optional fields begin collapsed and only their summary rows show.
    var optionalOpen by remember { mutableStateOf(false) }

    // Keyed on viewModel, so the same callback instances survive recomposition and are replaced
    // only if a different VM is supplied.
    val onNickname = remember(viewModel) { NicknameChangeCallback(viewModel) }
    val onGender = remember(viewModel) { GenderSelectCallback(viewModel) }
    val onCity = remember(viewModel) { CitySelectCallback(viewModel) }
    val onStudent = remember(viewModel) { StudentToggleCallback(viewModel) }
    val onInviteCode = remember(viewModel) { InviteCodeChangeCallback(viewModel) }
    val onClearReferral = remember(viewModel) { ClearReferralCallback(viewModel) }
    // Keyed on batch, so the list from nicknameSuggestions(batch) and its content are rebuilt only
    // when batch changes. The refresh lambda increments batch, and a picked name goes through
    // onNickname.
    val suggestions = remember(batch) { NicknameCardSuggestionsContent(nicknameSuggestions(batch), { batch++ }, onNickname) }

    // "自动定位" in the city sheet only shows the located city; "用我的位置填写" also fills it in.
    val locatePermission = rememberCityLocationPermissionRequest { granted ->
        if (granted) viewModel.locateCity() else viewModel.onLocatePermissionDenied()
    }
    // A separate request from locatePermission because a grant leads to a different VM call. A
    // denial in either request goes to onLocatePermissionDenied.
    val fillPermission = rememberCityLocationPermissionRequest { granted ->
        if (granted) viewModel.locateAndFill() else viewModel.onLocatePermissionDenied()
    }

    // Keyed on viewModel, so collection starts once per VM. collectLatest cancels a handler call
    // that is still running when a newer event arrives.
    LaunchedEffect(viewModel) {
        // Created inside the effect, so it lives exactly as long as the collection.
        val handler = ProfileSetupEventHandler(navController, toastMsg)
        viewModel.events.collectLatest { handler.handle(it) }
    }

    // setupFoot(d) supplies a label, an optional highlight and the remaining text. It is
    // recomputed from d on every composition.
    val foot = setupFoot(d)
    // Derived only from ui being Loading. Any other ui state leaves the button enabled.
    val submitting = ui is UiState.Loading

    SbScreenScaffold(
        topBar = { SbTopBar("完善资料") },
        bottomBar = {
            Column(
                Modifier.fillMaxWidth().background(SbColors.Neutral.surface).padding(SbSpacingGenerated.lg),
                verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(foot.label, style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink, fontWeight = FontWeight.ExtraBold)
                    // The highlight is shown only when present, prefixed with a space and in the
                    // warm primary colour.
                    foot.highlight?.let { Text(" $it", style = SbTypeGenerated.labelMd, color = WarmColors.primary) }
                    Text(foot.rest, style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink3)
                }
                // Missing required fields do not disable the button here. Only the Loading state
                // does.
                SbButton(
                    if (submitting) "提交中…" else "开始",
                    onClick = viewModel::submit,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !submitting,
                    loading = submitting,
                )
            }
        },
    ) { pad ->
        Box(Modifier.fillMaxSize().padding(pad)) {
            Column(
                Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(SbSpacingGenerated.lg),
                verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
            ) {
                // The count is out of three required items, and setupMissing(d) supplies the text
                // after it. For example, two done shows 2/3 followed by that text.
                Text(
                    "必填 ${setupRequiredDone(d)}/3 · ${setupProgressText(setupMissing(d))}",
                    style = SbTypeGenerated.labelSm,
                    color = SbColors.Neutral.ink3,
                )
                // 渠道带入的邀请：邀请条 + 清除。
                if (referral.auto) {
                    // The strip appears only for a referral brought in automatically. Its title
                    // comes from inviteStripTitle(referral.inviter).
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(SbRadiusGenerated.md))
                            .background(WarmColors.tint)
                            .padding(SbSpacingGenerated.md),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(inviteStripTitle(referral.inviter), Modifier.weight(1f), style = SbTypeGenerated.bodyMd, color = WarmColors.primary)
                        // Clearing goes through the remembered ClearReferralCallback rather than a
                        // new lambda on each composition.
                        Text("清除", Modifier.clickable(onClick = onClearReferral), style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink3)
                    }
                }

                Text("昵称（2-16 字）", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
                Box(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(SbRadiusGenerated.md))
                        .background(SbColors.Neutral.surface)
                        .border(1.dp, SbColors.Neutral.divider, RoundedCornerShape(SbRadiusGenerated.md))
                        .padding(SbSpacingGenerated.md),
                ) {
                    // Reads d.nickname and writes through onNickname. No length limit is enforced
                    // in the field; nicknameHint below reports problems instead.
                    BasicTextField(
                        value = d.nickname,
                        onValueChange = onNickname,
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = SbTypeGenerated.bodyMd.copy(color = SbColors.Neutral.ink),
                        singleLine = true,
                        cursorBrush = SolidColor(SbColors.Brand.primary),
                        decorationBox = { inner ->
                            if (d.nickname.isEmpty()) Text("起个昵称", style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink3)
                            inner()
                        },
                    )
                }
                // A null hint shows nothing.
                nicknameHint(d.nickname)?.let { Text(it, style = SbTypeGenerated.labelSm, color = SbColors.Semantic.warning) }
                // The suggestions content is invoked with this FlowRow scope, so its chips wrap
                // onto new lines.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) { suggestions(this) }

                Text("性别（提交后不可修改）", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
                Row(horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)) {
                    // The selected state comes from d.gender. Tapping a chip calls onGender even
                    // if it is already selected.
                    SbChip("男生", d.gender == Gender.MALE, onClick = { onGender(Gender.MALE) })
                    SbChip("女生", d.gender == Gender.FEMALE, onClick = { onGender(Gender.FEMALE) })
                }

                Text("常驻城市", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
                // Tapping the row only opens the city sheet. The value changes when a city is
                // picked there.
                ProfilePickerRow(value = d.city, placeholder = "选择城市", { showCitySheet = true })
                // The hot-city chips set the city directly through onCity, without opening the
                // sheet.
                FlowRow(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) { CityCardHotCities(onCity) }
                // Disabled while locating, so no second permission request starts. The label
                // switches to the locating text at the same time.
                Text(
                    if (locate.locating) "定位中…" else "用我的位置填写",
                    Modifier.clickable(enabled = !locate.locating) { fillPermission() },
                    style = SbTypeGenerated.labelMd,
                    color = SbColors.Brand.primary,
                )

                // 选填：收起时只显示摘要，点开后可填写。
                Text("选填", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
                // Every summary row toggles optionalOpen, so tapping any of them opens or closes
                // the whole optional section.
                optionalSummary(d, referral).forEach { (label, value) ->
                    Row(
                        Modifier.fillMaxWidth().clickable { optionalOpen = !optionalOpen }.padding(vertical = SbSpacingGenerated.xs),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(label, Modifier.weight(1f), style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink)
                        Text(value, style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink3)
                    }
                }
                if (optionalOpen) {
                    Text("是否在校大学生", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
                    Row(horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)) {
                        // Both chips read the same Boolean, so exactly one of them is shown
                        // selected.
                        SbChip("是", d.isStudent, onClick = { onStudent(true) })
                        SbChip("否", !d.isStudent, onClick = { onStudent(false) })
                    }
                    if (d.isStudent) {
                        // A Custom school gets a manual-entry suffix. A null university leaves the
                        // value null.
                        ProfilePickerRow(
                            value = d.university?.let { if (it is UniversityChoice.Custom) "${it.displayName}（手动填写）" else it.displayName },
                            placeholder = "选择学校",
                            { showUniversitySheet = true },
                        )
                    }
                    // A code brought in by a link stands in the strip above; otherwise one can be typed.
                    if (!referral.auto) {
                        // supportingText has a fixed priority: a found inviter beats notFound,
                        // which beats checking. If none of them apply, there is no supporting
                        // text.
                        SbTextField(
                            value = referral.inviteCode,
                            onValueChange = onInviteCode,
                            modifier = Modifier.fillMaxWidth(),
                            label = "邀请码",
                            placeholder = "6 位邀请码",
                            supportingText = when {
                                referral.inviter != null -> "邀请人：${referral.inviter}"
                                referral.notFound -> "未找到该邀请码"
                                referral.checking -> "查询中…"
                                else -> null
                            },
                        )
                    }
                }
            }
            // The toast overlays the bottom of the content Box. The effect is keyed on the message
            // text, so a new message restarts the two-second timer. Setting the same text again
            // while it is showing does not restart it.
            toastMsg.value?.let {
                Box(Modifier.align(Alignment.BottomCenter).padding(bottom = SbSpacingGenerated.xxxl)) { SbToast(it) }
                LaunchedEffect(it) { delay(2_000); toastMsg.value = null }
            }
        }
    }

    // Placed after the scaffold, so the sheet draws over it. A pick writes the city through onCity
    // and closes the sheet, and relocating goes through locatePermission.
    if (showCitySheet) {
        CityPickerSheet(
            selectedName = d.city,
            locate = locate,
            onPick = { city ->
                onCity(city.name)
                showCitySheet = false
            },
            onRelocate = { locatePermission() },
            onDismiss = { showCitySheet = false },
        )
    }
    // The sheet receives the current city and choice. A pick goes straight to the VM rather than
    // through a remembered callback, then the sheet closes.
    if (showUniversitySheet) {
        UniversitySearchSheet(
            city = d.city,
            current = d.university,
            onPick = { choice ->
                viewModel.onUniversityPick(choice)
                showUniversitySheet = false
            },
            onDismiss = { showUniversitySheet = false },
        )
    }
}
