/*
 * Builds the profile workbench screen, which shows a spinner while the view model reports loading
 * and otherwise a list whose cards depend on the coach, venue and leader role states. Each role
 * adds a card only when it is approved or pending, and pending roles share one card. A footer card
 * linking to the become-seller route is always appended last. The view model's flows are collected
 * once at the top, and the resulting State objects are handed to the child items.
 */
package com.rensavan.feature.profile.workbench

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.outlined.HourglassEmpty
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbCard
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.profile.seller.RoleState
import com.rensavan.feature.profile.seller.ServiceRoles
import org.koin.androidx.compose.koinViewModel

@Composable
fun MyWorkbenchScreen(
    navController: NavController,
    model: WorkbenchViewModel = koinViewModel(),
    onEnterOperateMode: () -> Unit = {},
) {
    // Each flow is collected into a Compose State. Roles and loading are read directly here, while
    // the coach, operator-mode and roles States are passed to child items without being read.
    val rolesState = model.roles.collectAsState()
    val loadingState = model.loading.collectAsState()
    val coachDtoState = model.coachDto.collectAsState()
    val isOperatorModeState = model.isOperatorMode.collectAsState()

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "我的工作台",
                action = IconAction(
                    icon = Icons.AutoMirrored.Filled.ArrowBack,
                    onClick = { navController.popBackStackSafely() },
                    contentDescription = "返回",
                ),
            )
        },
    ) { pad ->
        if (loadingState.value) {
            // While loading, only the centered spinner is shown, and return@SbScreenScaffold skips
            // the list, so no role card or footer is composed until loading turns false.
            Box(modifier = Modifier.padding(pad).fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(color = SbColors.Brand.primary)
            }
            return@SbScreenScaffold
        }

        // The first padding keeps content inside the area the scaffold leaves beside its top bar.
        // The second padding adds the page margin within that area.
        LazyColumn(
            modifier = Modifier.padding(pad).fillMaxSize().padding(SbSpacingGenerated.lg),
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
        ) {
            // Cards always appear in a fixed order: coach, venue, leader, then the footer. NONE
            // and DISABLED add nothing, so a user whose three roles are all NONE sees only the
            // footer card.
            when (rolesState.value.coach) {
                RoleState.APPROVED -> item { CoachInfoItem(navController = navController, coachDto = coachDtoState) }
                RoleState.PENDING -> item { WorkbenchPendingCard("私教认证", Modifier.fillMaxWidth()) }
                RoleState.NONE, RoleState.DISABLED -> Unit
            }
            when (rolesState.value.venue) {
                // An approved venue role shows the operator entry, which gets the caller's mode
                // callback (a no-op by default) and the operator-mode State.
                RoleState.APPROVED -> item { OperatorEntryItem(navController = navController, onEnterOperateMode = onEnterOperateMode, isOperatorMode = isOperatorModeState) }
                RoleState.PENDING -> item { WorkbenchPendingCard("场馆入驻", Modifier.fillMaxWidth()) }
                RoleState.NONE, RoleState.DISABLED -> Unit
            }
            when (rolesState.value.leader) {
                RoleState.APPROVED -> item { LeaderApprovedActions(navController = navController) }
                RoleState.PENDING -> item { WorkbenchPendingCard("领队认证", Modifier.fillMaxWidth()) }
                RoleState.NONE, RoleState.DISABLED -> Unit
            }
            // The footer is added in every non-loading case. It also receives the roles State so
            // its title can follow hasAnyApproved.
            item { WorkbenchFooter(navController = navController, rolesState = rolesState) }
        }
    }
}


/**
 * The title sits on the left and a chevron on the right. Because padding is applied after
 * clickable, the vertical padding falls inside the tappable area.
 */
@Composable
internal fun WorkbenchEntryRow(
    title: String,
    onClick: () -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = SbSpacingGenerated.xs),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(title, style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink)
        // The weighted spacer takes all the leftover width, which pushes the chevron to the right
        // edge whatever the title length.
        Spacer(Modifier.weight(1f))
        // The chevron is decorative, so contentDescription is null and the title text carries the
        // meaning.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = SbColors.Neutral.ink2,
        )
    }
}


/**
 * Shows an hourglass icon and the label followed by a fixed under-review message; for example, the
 * label 私教认证 reads "私教认证 审核中，请耐心等待". The modifier defaults to empty, and the screen always passes
 * fillMaxWidth.
 */
@Composable
internal fun WorkbenchPendingCard(
    label: String,
    modifier: Modifier = Modifier,
) {
    SbCard(modifier = modifier) {
        Row(horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm), verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = Icons.Outlined.HourglassEmpty,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = SbColors.Neutral.ink2,
            )
            Text(
                "$label 审核中，请耐心等待",
                color = SbColors.Neutral.ink2,
                style = SbTypeGenerated.bodyMd,
            )
        }
    }
}

/** 「成为服务者」页的路由（工作台底部入口进入）。 */
const val BECOME_SELLER_ROUTE = "workbench/become-seller"

/** 领队工作台：发起活动 / 我的活动。 */
@Composable
internal fun LeaderApprovedActions(navController: NavController) {
    // The titled card holds two entry rows, each navigating to a fixed string route when tapped.
    SbCard(modifier = Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)) {
            Text("领队工作台", color = SbColors.Neutral.ink, style = SbTypeGenerated.titleMd)
            WorkbenchEntryRow(title = "发起活动", onClick = { navController.navigate("activities/compose") })
            WorkbenchEntryRow(title = "我的活动", onClick = { navController.navigate("activities/mine") })
        }
    }
}

/** 工作台底部：始终提供「成为服务者」入口，未开通任何身份时文案引导开通。 */
@Composable
internal fun WorkbenchFooter(navController: NavController, rolesState: State<ServiceRoles>) {
    SbCard(modifier = Modifier.fillMaxWidth()) {
        // hasAnyApproved picks the title. With any approved role it offers to open more service
        // identities; otherwise it names the three kinds. Both titles lead to BECOME_SELLER_ROUTE.
        WorkbenchEntryRow(
            title = if (rolesState.value.hasAnyApproved) "开通更多服务身份" else "成为服务者（私教 / 场馆 / 领队）",
            onClick = { navController.navigate(BECOME_SELLER_ROUTE) },
        )
    }
}
