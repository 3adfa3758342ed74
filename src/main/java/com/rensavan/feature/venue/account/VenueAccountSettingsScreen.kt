/*
 * Renders the venue-side account settings screen: a scrolling column with a business-info card, a
 * clickable settlement card, three help rows and a danger-styled logout button. Data and control
 * run through the view model: its ui state is collected into Compose state, load() fires once when
 * the screen appears, the button calls logout(), and any emission on events hands control to
 * onLoggedOut. Toast state is local to the screen, and each message clears itself after two
 * seconds. Private helpers draw the info card, section labels and chevron rows.
 */
package com.rensavan.feature.venue.account

import androidx.compose.foundation.background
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
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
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
import androidx.compose.ui.unit.dp
import org.koin.compose.viewmodel.koinViewModel

import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbCard
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbToast
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest

/** 场地端·账号设置：经营主体信息 + 结算账户入口 + 帮助与规则 + 退出登录。 */
@Composable
fun VenueAccountSettingsScreen(
    onBack: () -> Unit,
    onLoggedOut: () -> Unit,
    onSettlement: () -> Unit = {},
    vm: VenueAccountSettingsViewModel = koinViewModel(),
) {
    // collectAsState() with no initial value only exists for a StateFlow, so the first frame
    // already shows the flow's current value, and every later emission recomposes.
    val ui by vm.ui.collectAsState()
    // A null value means no toast is shown. This uses remember, not rememberSaveable, so a pending
    // message is lost if the activity is recreated.
    var toastMsg by remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so load() runs when the screen enters composition, not on each recomposition.
    LaunchedEffect(Unit) { vm.load() }
    // Keyed on vm, so the collector restarts only if a different view model instance is passed in.
    // Every event triggers onLoggedOut, whatever its value.
    LaunchedEffect(vm) { vm.events.collectLatest { onLoggedOut() } }

    // The outer Box lets the toast overlay the scaffold and align to the screen's bottom centre.
    Box(modifier = Modifier.fillMaxSize()) {
        SbScreenScaffold(
            topBar = {
                SbTopBar(
                    title = "账号设置",
                    action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, onBack, "返回"),
                )
            },
            containerColor = SbColors.Neutral.background,
        ) { padding ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState()),
            ) {
                Spacer(Modifier.height(SbSpacingGenerated.md))
                // 经营主体
                AccountSectionLabel("经营主体信息")
                SbCard(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = SbSpacingGenerated.lg),
                ) {
                    // Until load() fills the state, the card shows dash placeholders.
                    VenueInfoCard(ui)
                }

                Spacer(Modifier.height(SbSpacingGenerated.md))
                // 结算
                AccountSectionLabel("结算账户")
                SbCard(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = SbSpacingGenerated.lg),
                    onClick = onSettlement,
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                horizontal = SbSpacingGenerated.md,
                                vertical = SbSpacingGenerated.md,
                            ),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) gives the text column all the row width left over by
                        // SpaceBetween.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = "结算账户管理",
                                color = SbColors.Neutral.ink,
                                style = SbTypeGenerated.bodyLg,
                            )
                            Text(
                                text = "银行账户 · 结算周期 · →",
                                color = SbColors.Neutral.ink3,
                                style = SbTypeGenerated.bodyMd,
                            )
                        }
                    }
                }

                Spacer(Modifier.height(SbSpacingGenerated.md))
                // 帮助与规则
                AccountSectionLabel("帮助与规则")
                // clip comes before background so the surface colour is drawn inside the rounded
                // shape. Swapping the two would paint square corners.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = SbSpacingGenerated.lg)
                        .clip(RoundedCornerShape(SbRadiusGenerated.md))
                        .background(SbColors.Neutral.surface),
                ) {
                    // These rows only set toastMsg and do not navigate. A new text replaces any
                    // toast already showing.
                    AccountStaticRow("平台规则") { toastMsg = "规则内容即将上线" }
                    androidx.compose.material3.HorizontalDivider(
                        modifier = Modifier.padding(start = SbSpacingGenerated.md),
                        thickness = 0.5.dp,
                        color = SbColors.Neutral.divider,
                    )
                    AccountStaticRow("联系客服") { toastMsg = "客服功能即将上线" }
                    androidx.compose.material3.HorizontalDivider(
                        modifier = Modifier.padding(start = SbSpacingGenerated.md),
                        thickness = 0.5.dp,
                        color = SbColors.Neutral.divider,
                    )
                    AccountStaticRow("帮助中心") { toastMsg = "帮助中心即将上线" }
                }

                // The logout button below only calls vm.logout(). The screen leaves only when
                // vm.events emits, through the effect near the top, so a logout that never emits
                // keeps the user here.
                Spacer(Modifier.height(SbSpacingGenerated.xl))
                // 退出登录（危险）
                SbButton(
                    text = "退出登录",
                    onClick = { vm.logout() },
                    variant = SbButtonVariant.Danger,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = SbSpacingGenerated.lg),
                )
                Spacer(Modifier.height(SbSpacingGenerated.xl))
            }
        }

        // SbToast：2 秒后自动消失（key = toastMsg 字符串值）
        toastMsg?.let { msg ->
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = SbSpacingGenerated.xxl * 2),
            ) {
                // The Box's bottom padding is SbSpacingGenerated.xxl * 2, which lifts the toast
                // well above the screen edge.
                SbToast(msg)
            }
            // The effect is keyed on the message text. A different message cancels the old timer
            // and starts a fresh 2,000 ms one. Setting the same text again while it is showing
            // changes no state, so the timer does not restart. If the toast leaves composition,
            // the delay is cancelled with it.
            LaunchedEffect(msg) {
                delay(2_000)
                toastMsg = null
            }
        }
    }
}

// ── 本地辅助 composable ────────────────────────────────────────────────────

/** 经营主体信息：场馆名、地址、认证状态；未加载到场馆时显示「—」。 */
@Composable
private fun VenueInfoCard(ui: VenueAccountSettingsUiState) {
    Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
        // A null venueName or address falls back to "—" instead of an empty line, so the card
        // keeps its height.
        Text(text = ui.venueName ?: "—", color = SbColors.Neutral.ink, style = SbTypeGenerated.bodyLg)
        Text(text = ui.address ?: "—", color = SbColors.Neutral.ink3, style = SbTypeGenerated.bodyMd)
        // The status line always renders, using whatever label venueOperateStatusLabel returns for
        // ui.status, including before loading.
        Text(text = venueOperateStatusLabel(ui.status), color = SbColors.Brand.primary, style = SbTypeGenerated.labelMd)
    }
}

/**
 * The start padding is lg + xs, which sets the label one xs step further in than the cards below.
 * The cards use lg horizontal padding.
 */
@Composable
private fun AccountSectionLabel(text: String) {
    Text(
        text = text,
        color = SbColors.Neutral.ink3,
        style = SbTypeGenerated.labelMd,
        modifier = Modifier.padding(
            start = SbSpacingGenerated.lg + SbSpacingGenerated.xs,
            bottom = SbSpacingGenerated.xs,
        ),
    )
}

/** 文字行 + 右箭头，点击触发 onClick。 */
@Composable
private fun AccountStaticRow(label: String, onClick: () -> Unit) {
    // clickable comes before padding, so the ripple and touch target cover the whole padded row,
    // not just the text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(
                horizontal = SbSpacingGenerated.md,
                vertical = SbSpacingGenerated.md,
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) pushes the chevron to the row's trailing edge however short the label is.
        Text(
            text = label,
            color = SbColors.Neutral.ink,
            style = SbTypeGenerated.bodyLg,
            modifier = Modifier.weight(1f),
        )
        // A null contentDescription marks the chevron as decorative. Accessibility services read
        // only the row's label.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = SbColors.Neutral.ink3,
        )
    }
}
