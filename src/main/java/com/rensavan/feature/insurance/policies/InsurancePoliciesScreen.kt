/*
 * Shows the user's gifted insurance grants as a scrollable list, with loading, error and empty
 * states and a fixed disclaimer underneath. InsurancePoliciesScreen reads the view model's ui
 * state flow and asks the model to load on entry. It then shows exactly one of four branches in a
 * fixed priority order. Each grant becomes an InsuranceGrantRow card, which turns the grant's
 * status string into a chip label and tone and shows its optional fields only when present.
 */
package com.rensavan.feature.insurance.policies

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbCard
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbStatusChip
import com.rensavan.design.component.SbStatusTone
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.insurance.api.dto.InsuranceGrantDto
import org.koin.androidx.compose.koinViewModel

/**
 * InsurancePoliciesScreen — 我的赠险保单列表.
 *
 * State machine:
 *   - loading true  → CircularProgressIndicator
 *   - error != null → SbEmptyState with error message + retry action
 *   - grants empty  → SbEmptyState (empty copy)
 *   - normal        → LazyColumn with InsuranceGrantRow items
 *
 * Disclaimer text is rendered below the content area in all states.
 */
@Composable
fun InsurancePoliciesScreen(
    navController: NavController,
    model: InsurancePoliciesViewModel = koinViewModel(),
) {
    // Collecting the flow with a delegate means every read of ui below sees the latest emitted
    // state, so the screen recomposes whenever the model publishes a new state.
    val ui by model.ui.collectAsState()

    // Load data on first composition
    LaunchedEffect(Unit) {
        // Keying on Unit keeps recompositions from restarting this effect, so load runs once each
        // time the screen enters composition. Later loads come only from the retry action.
        model.load()
    }

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "我的赠险",
                action = IconAction(
                    icon = Icons.Default.ArrowBack,
                    contentDescription = "返回",
                    onClick = { popBackStackSafely(navController) },
                ),
            )
        },
        containerColor = SbColors.Neutral.background,
    ) { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad),
        ) {
            // Main content area
            Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                // The first matching branch wins, so the order sets precedence. Loading hides any
                // stale error or list while a reload runs, and an error outranks an empty list.
                // For example, loading=false, error="x", grants=[] shows the retry state, not the
                // empty copy. The enclosing Box takes the remaining height through weight(1f),
                // which keeps the disclaimer below it on screen in every branch.
                when {
                    // Loading state
                    ui.loading -> {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center,
                        ) {
                            CircularProgressIndicator()
                        }
                    }

                    // Error state
                    ui.error != null -> {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Retry calls the same load as the initial effect, so the loading
                            // branch takes over again as soon as the model sets its loading flag.
                            SbEmptyState(
                                title = "加载失败",
                                body = ui.error,
                                actionLabel = "重试",
                                onAction = { model.load() },
                            )
                        }
                    }

                    // Empty state
                    ui.grants.isEmpty() -> {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center,
                        ) {
                            // No action is passed, so this empty state offers no retry. An empty
                            // result is treated as a normal outcome, not a failure.
                            SbEmptyState(
                                title = "你还没有首单赠险记录",
                                body = "首次约局时将自动赠送",
                            )
                        }
                    }

                    // Normal list state
                    else -> {
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(SbSpacingGenerated.md),
                            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                        ) {
                            // Keys must be unique within the list: a repeated grantId makes
                            // LazyColumn throw at runtime. Stable keys also let Compose keep each
                            // card's state when the list order changes.
                            items(
                                items = ui.grants,
                                key = { it.grantId },
                            ) { grant ->
                                InsuranceGrantRow(grant = grant)
                            }
                        }
                    }
                }
            }

            // Disclaimer — visible in all sub-states
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp)
                    .clip(RoundedCornerShape(SbRadiusGenerated.md))
                    .background(SbColors.Functional.skeleton),
            ) {
                // The disclaimer is a constant string, unrelated to any grant, so it shows even
                // while loading or after an error.
                Text(
                    text = "本保险由合作保险机构承保，嗒搭仅作信息展示。具体保障条款以保单为准。",
                    modifier = Modifier.padding(SbSpacingGenerated.lg),
                    color = SbColors.Neutral.ink2,
                    style = SbTypeGenerated.labelMd,
                )
            }
        }
    }
}

/**
 * InsuranceGrantRow — single grant card.
 *
 * Slots:
 *   1. product name header + status chip (top row)
 *   2. 赠送时间 — formatted date string
 *   3. 保单号 — truncated policyRef
 *   4. 经纪渠道 — broker string
 */
@Composable
private fun InsuranceGrantRow(grant: InsuranceGrantDto) {
    // Each card is full width, and its Column stacks a header row, a date line and up to two
    // optional detail lines.
    SbCard(
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column {
            // Product name header + status chip
            // Row: 首单意外险 (start) + SbStatusChip (end)
            androidx.compose.foundation.layout.Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The product title is fixed text, shown the same for every grant. weight(1f)
                // gives it the row's leftover width, which pushes the status chip to the end.
                Text(
                    text = "首单意外险",
                    color = SbColors.Neutral.ink,
                    style = SbTypeGenerated.titleMd,
                    modifier = Modifier.weight(1f),
                )
                // The label and tone both come from the same raw status string. For tone,
                // "GRANTED" gives Accepted, "PENDING_RETRY" gives Pending, and any other value,
                // including an unrecognised one, falls through to Expired.
                SbStatusChip(
                    label = insuranceStatusLabel(grant.status),
                    tone = insuranceStatusTone(grant.status),
                )
            }

            // The granted-at line below always renders, with a dash when grantedAt is null, so
            // every card keeps at least one detail line.
            Spacer(Modifier.height(SbSpacingGenerated.xs))

            // 赠送时间
            Text(
                text = if (grant.grantedAt != null) "赠送时间  ${formatGrantedAt(grant.grantedAt)}" else "赠送时间  —",
                color = SbColors.Neutral.ink2,
                style = SbTypeGenerated.labelMd,
            )

            // 保单号
            if (grant.policyRef != null) {
                // The spacer sits inside the null check, so a grant without policyRef leaves no
                // stray gap.
                Spacer(Modifier.height(2.dp))
                // The reference goes through truncatePolicyRef before display rather than being
                // shown raw.
                Text(
                    text = "保单号  ${truncatePolicyRef(grant.policyRef)}",
                    color = SbColors.Neutral.ink2,
                    style = SbTypeGenerated.labelMd,
                )
            }

            // 经纪渠道
            if (grant.broker != null) {
                // The broker line follows the same pattern: it and its spacer are dropped together
                // when broker is null.
                Spacer(Modifier.height(2.dp))
                // The broker line uses ink3 rather than ink2, so it reads as secondary to the date
                // and policy lines.
                Text(
                    text = "经纪渠道 ${grant.broker}",
                    color = SbColors.Neutral.ink3,
                    style = SbTypeGenerated.labelMd,
                )
            }
        }
    }
}

// Status tone mapping
private fun insuranceStatusTone(status: String): SbStatusTone = when (status) {
    "GRANTED" -> SbStatusTone.Accepted
    "PENDING_RETRY" -> SbStatusTone.Pending
    else -> SbStatusTone.Expired
}
