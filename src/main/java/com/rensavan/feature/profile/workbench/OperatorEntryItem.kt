/*
 * Renders one lazy-list item for venue management. It is a titled card with a row that navigates
 * to the venues/mine route. While the operator-mode state is true, it also shows a second row that
 * calls the supplied callback instead of navigating.
 */
package com.rensavan.feature.profile.workbench

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbCard
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

/**
 * 工作台 LazyColumn item · 场馆管理："我的场馆"入口 + 进入经营模式按钮（仅在 isOperatorMode 为 true 时显示）。
 */
@Composable
internal fun LazyItemScope.OperatorEntryItem(
    navController: NavController,
    onEnterOperateMode: () -> Unit,
    isOperatorMode: State<Boolean>,
) {
    SbCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "场馆管理",
                color = SbColors.Neutral.ink,
                style = SbTypeGenerated.titleMd,
            )
            WorkbenchEntryRow(title = "我的场馆", onClick = { navController.navigate("venues/mine") })
            // 进入经营模式 CTA，仅在 isOperatorMode 为 true 时显示
            if (isOperatorMode.value) {
                // This row does not navigate by itself. Switching into operating mode is left to
                // the caller's onEnterOperateMode. Because the State is read during composition,
                // the row appears or disappears as that value changes.
                WorkbenchEntryRow(title = "进入场馆经营模式", onClick = { onEnterOperateMode() })
            }
        }
    }
}
