/*
 * Renders the identity-verification screen from a view model's state flow. On first composition it
 * asks the view model to load, then shows one of four layouts: a spinner, a verified summary, a
 * list of options, or an error with retry. In the verified layout, the status response's mode and
 * method decide which follow-up card, if any, is offered. Every follow-up or start action either
 * navigates to the "kyc/identity" route or pops the back stack. Private helpers build the cards,
 * map method codes to labels, turn epoch millis into dates and draw the level pills.
 */
package com.rensavan.feature.kyc.verify

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.navigation.NavController
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbCard
import com.rensavan.design.component.SbChip
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.kyc.api.dto.KycStatusResponse
import com.rensavan.feature.kyc.api.dto.needsIdentitySupplement
import com.rensavan.feature.kyc.data.KycMode
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import org.koin.compose.viewmodel.koinViewModel

// KYC 认证页.
//
// Rendering paths by ui state:
//   - Verified  -> 已完成实名认证 + 方式 + 时间 + netid hash 前缀, plus
//     supplement / 人脸核验 cards when needed.
//   - Options -> trust header / level row / CTA to KycIdentity / 暂缓 / 隐私说明.
//     Real-person mode (KycMode.REAL_PERSON) shows "完成人脸核验" copy.
//   - Loading / Error -> indeterminate / retry.
@Composable
fun KycVerifyScreen(
    navController: NavController,
    viewModel: KycVerifyViewModel = koinViewModel(),
) {
    // Each new value emitted by the view model's ui flow recomposes this screen with the latest
    // state.
    val ui by viewModel.ui.collectAsState()
    // Keyed on Unit, so load runs once each time this screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { viewModel.load() }

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "实名认证",
                action = IconAction(
                    icon = Icons.Default.ArrowBack,
                    onClick = { navController.popBackStackSafely() },
                    contentDescription = "返回",
                ),
            )
        },
        containerColor = SbColors.Neutral.background,
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(SbSpacingGenerated.lg),
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
        ) {
            // The delegated ui property is copied into a local so the branches below can
            // smart-cast it to each state subtype.
            when (val state = ui) {
                // Inside the Column, weight(1f) lets the Box take all remaining height, which
                // centres the spinner vertically as well as horizontally.
                KycVerifyUiState.Loading -> Box(
                    Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator()
                }

                is KycVerifyUiState.Verified -> {
                    // The summary card is always shown in this state; the cards below depend on
                    // status.mode and status.method.
                    VerifiedCard(status = state.status)

                    // 身份补全入口：已认证但缺身份资料时挂一张卡片，跳 KycIdentity 补录；
                    // 真人核验分支不挂，由下方人脸核验卡片负责.
                    val isRealPerson = state.status.mode == "REAL_PERSON" &&
                        state.status.method != METHOD_THIRD_PARTY
                    // Here status.mode is compared as a raw string, not as KycMode. For example,
                    // mode REAL_PERSON with method NETAUTH makes isRealPerson true, so this card
                    // is skipped. Mode REAL_PERSON with method THIRD_PARTY makes it false, so the
                    // card shows whenever needsIdentitySupplement() is true.
                    if (state.status.needsIdentitySupplement() && !isRealPerson) {
                        KycOptionCard(
                            title = "补充实名信息",
                            desc = "为便于组队活动发起人办理活动保险，报名前需补充一次姓名和身份证号（与实名认证一致）",
                            recommended = true,
                            onClick = { navController.navigate("kyc/identity") },
                        )
                    }

                    // In REAL_PERSON mode a verification not done via THIRD_PARTY
                    // (实人认证) doesn't unlock everything. Offer a "完成人脸核验"
                    // shortcut that routes to KycIdentity.
                    if (state.status.mode == "REAL_PERSON" &&
                        state.status.method != METHOD_THIRD_PARTY
                    ) {
                        // The test above is the same as isRealPerson, so this card and the
                        // supplement card can never appear together.
                        KycOptionCard(
                            title = "完成人脸核验",
                            desc = "当前认证方式暂不支持部分功能，重新提交并完成人脸核验即可解锁",
                            onClick = { navController.navigate("kyc/identity") },
                        )
                    }
                    // The weighted spacer absorbs the leftover height, pushing the following card
                    // to the bottom of the column.
                    Spacer(Modifier.weight(1f))
                    DataProtectionCard()
                }

                is KycVerifyUiState.Options -> {
                    KycTrustHeader()
                    KycLevelRow()
                    // Only the description changes with the mode; both variants navigate to the
                    // same identity route.
                    KycOptionCard(
                        title = "开始实名认证",
                        desc = if (state.mode == KycMode.REAL_PERSON) {
                            "填写身份信息并完成人脸核验"
                        } else {
                            "填写身份信息完成实名认证"
                        },
                        recommended = true,
                        onClick = { navController.navigate("kyc/identity") },
                    )
                    // Declining pops back without changing any verification state on this screen.
                    KycOptionCard(
                        title = "稍后再说",
                        desc = "暂不认证，部分功能将受限",
                        onClick = { navController.popBackStackSafely() },
                    )
                    Spacer(Modifier.weight(1f))
                    DataProtectionCard()
                }

                is KycVerifyUiState.Error -> Box(
                    Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.Center,
                ) {
                    // The error message comes straight from the state. Retry reuses the same load
                    // call as the initial effect, which moves the UI back through the view model's
                    // states.
                    SbEmptyState(
                        title = "加载失败",
                        body = state.message,
                        actionLabel = "重试",
                        onAction = { viewModel.load() },
                    )
                }
            }
        }
    }
}

/**
 * The heading and method rows always appear. The time and identifier rows each appear only when
 * their field is non-null, and each carries its own leading spacer, so no gap is left when a row
 * is absent.
 */
@Composable
private fun VerifiedCard(status: KycStatusResponse) {
    SbCard(modifier = Modifier.fillMaxWidth()) {
        Column {
            Text(
                text = "已完成实名认证",
                style = SbTypeGenerated.titleMd,
                color = SbColors.Brand.secondary,
            )
            Spacer(Modifier.height(SbSpacingGenerated.md))
            Text(
                text = "认证方式",
                style = SbTypeGenerated.labelMd,
                color = SbColors.Neutral.ink2,
            )
            Spacer(Modifier.height(SbSpacingGenerated.xs))
            Text(
                text = methodLabel(status.method),
                style = SbTypeGenerated.bodyLg,
            )
            // Because verifiedAt is passed to formatDate, it is a nullable epoch-millisecond Long.
            status.verifiedAt?.let { ts ->
                Spacer(Modifier.height(SbSpacingGenerated.md))
                Text(
                    text = "认证时间",
                    style = SbTypeGenerated.labelMd,
                    color = SbColors.Neutral.ink2,
                )
                Spacer(Modifier.height(SbSpacingGenerated.xs))
                Text(
                    text = formatDate(ts),
                    style = SbTypeGenerated.bodyLg,
                )
            }
            status.netidHashPrefix?.let { prefix ->
                Spacer(Modifier.height(SbSpacingGenerated.md))
                Text(
                    text = "网证标识",
                    style = SbTypeGenerated.labelMd,
                    color = SbColors.Neutral.ink2,
                )
                Spacer(Modifier.height(SbSpacingGenerated.xs))
                // Only the stored prefix is shown, followed by a fixed mask. For example, a prefix
                // of "ab12" renders as "ab12***".
                Text(
                    text = "$prefix***",
                    style = SbTypeGenerated.bodyLg,
                )
            }
        }
    }
}

/**
 * The whole card is the click target. The recommended flag only adds a selected chip and does not
 * change the behaviour.
 */
@Composable
private fun KycOptionCard(
    title: String,
    desc: String,
    onClick: () -> Unit,
    recommended: Boolean = false,
) {
    SbCard(modifier = Modifier.fillMaxWidth(), onClick = onClick) {
        Column {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(text = title, style = SbTypeGenerated.titleMd)
                if (recommended) {
                    // Without this weighted spacer the chip would sit directly after the title
                    // instead of at the row's far end.
                    Spacer(Modifier.weight(1f))
                    SbChip(label = "推荐", selected = true)
                }
            }
            Spacer(Modifier.height(SbSpacingGenerated.xs))
            Text(
                text = desc,
                style = SbTypeGenerated.bodyMd,
                color = SbColors.Neutral.ink2,
            )
        }
    }
}

/**
 * Three known codes map to display labels. Any other code is shown as-is, for example "SMS" stays
 * "SMS", and a null method shows a dash.
 */
private fun methodLabel(method: String?): String = when (method) {
    "NETAUTH" -> "国家网证认证"
    // This uses the same constant as the REAL_PERSON checks above, so the label and the face-check
    // logic agree on what counts as third-party.
    METHOD_THIRD_PARTY -> "第三方实人认证"
    "ID_TWO_FACTOR" -> "身份二要素核验"
    else -> method ?: "—"
}

private fun formatDate(ms: Long): String {
    // Formats epoch millis as YYYY-MM-DD in the system time zone.
    val instant = Instant.fromEpochMilliseconds(ms)
    // The calendar day depends on the device's time zone, so the same millis can show different
    // days on devices in different zones.
    val local = instant.toLocalDateTime(TimeZone.currentSystemDefault())
    // Single-digit values are zero-padded, for example month 3 becomes "03", to keep the fixed
    // YYYY-MM-DD width.
    val month = local.monthNumber.toString().padStart(2, '0')
    val day = local.dayOfMonth.toString().padStart(2, '0')
    return "${local.year}-$month-$day"
}

/**
 * Clipping comes before the background, so the 10% tint follows the rounded corners. Padding comes
 * after the background, so the spacing sits inside the tinted area.
 */
@Composable
private fun KycTrustHeader() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(SbRadiusGenerated.md))
            .background(SbColors.Brand.secondary.copy(alpha = 0.10f))
            .padding(SbSpacingGenerated.lg),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "🛡",
            style = SbTypeGenerated.headlineMd,
        )
        Spacer(Modifier.height(SbSpacingGenerated.xs))
        Text(
            text = "完成实名，解锁异性匹配",
            style = SbTypeGenerated.titleMd,
            color = SbColors.Brand.secondary,
        )
        Spacer(Modifier.height(SbSpacingGenerated.xs))
        Text(
            text = "认证仅用于核验真实身份，保护双方安全",
            style = SbTypeGenerated.bodyMd,
            color = SbColors.Brand.secondary,
        )
    }
}

/**
 * The pills are fixed text and colours, not driven by the loaded status, so they look the same for
 * every user in the Options state.
 */
@Composable
private fun KycLevelRow() {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        LevelPill(text = "L1 手机号", color = SbColors.Brand.secondary)
        Text("→", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink3)
        LevelPill(text = "L2 实名", color = SbColors.Brand.primary)
        Text("→", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink3)
        LevelPill(text = "L3 真人", color = SbColors.Neutral.ink3)
    }
}

/**
 * The pill reuses its text colour at 12% alpha as its fill. As in the header, clip precedes
 * background so the fill is rounded, and padding follows it so the fill surrounds the text.
 */
@Composable
private fun LevelPill(text: String, color: androidx.compose.ui.graphics.Color) {
    Text(
        text = text,
        style = SbTypeGenerated.labelMd,
        color = color,
        modifier = Modifier
            .clip(RoundedCornerShape(SbRadiusGenerated.pill))
            .background(color.copy(alpha = 0.12f))
            .padding(horizontal = SbSpacingGenerated.sm, vertical = SbSpacingGenerated.xs),
    )
}

/**
 * This constant is shared by methodLabel and both REAL_PERSON checks, so changing it changes the
 * label and the card selection together.
 */
private const val METHOD_THIRD_PARTY = "THIRD_PARTY"
