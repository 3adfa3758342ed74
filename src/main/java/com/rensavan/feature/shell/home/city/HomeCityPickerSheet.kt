/*
 * Renders the Home city picker by feeding HomeCityUiState into CityPickerSheet and supplying the
 * row of location controls. The footnote is built only when state.manual is true and names the
 * selected city. The locateActions lambda receives the locate state as st and chooses its controls
 * by two checks: whether a located city exists, and whether a manual pick differs from it. The 切换
 * and 跟随定位 buttons both call onFollowLocation. The relocate buttons call onRelocate and are
 * disabled while locating.
 */
package com.rensavan.feature.shell.home.city

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonSize
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.city.CityEntry
import com.rensavan.feature.common.city.CityLocateUi
import com.rensavan.feature.common.city.CityPickerSheet
import com.rensavan.feature.shell.home.HomeCityUiState

/**
 * City picker sheet for the Home discovery screen.
 *
 * A thin adapter over the shared [CityPickerSheet]
 * (city list + 重新定位 + optional follow-location chip).
 */
@Composable
internal fun HomeCityPickerSheet(
    state: HomeCityUiState,
    onPick: (CityEntry) -> Unit,
    onFollowLocation: () -> Unit,
    onRelocate: () -> Unit,
    onDismiss: () -> Unit,
) {
    CityPickerSheet(
        selectedName = state.selected.name,
        locate = CityLocateUi(
            locating = state.locating,
            located = state.located,
            failed = state.locateFailed,
        ),
        onPick = onPick,
        onRelocate = onRelocate,
        onDismiss = onDismiss,
        footnote = if (state.manual) {
            "已手动选择 ${state.selected.name}，首页推荐按该城市展示"
        } else {
            // A null footnote is passed whenever the shown city is not a manual pick.
            null
        },
        locateActions = { st ->
            val located = st.located
            when {
                // While locating with no fix yet, show nothing.
                st.locating && located == null -> Unit
                // located is a local val, so the smart cast to non-null holds throughout this
                // branch.
                located != null -> {
                    // User has manually selected a city that differs from GPS → show 切换 button.
                    if (state.manual && state.selected.name != located.name) {
                        // For example, manual Shanghai with located Hangzhou lands here, and the
                        // Secondary style makes the switch back the more prominent action.
                        SbButton(
                            text = "切换",
                            onClick = onFollowLocation,
                            variant = SbButtonVariant.Secondary,
                            size = SbButtonSize.Sm,
                        )
                    } else if (state.manual) {
                        // Reached when manual is true and the names match, such as both being
                        // Hangzhou; the same callback is offered in the quieter Ghost style.
                        SbButton(
                            text = "跟随定位",
                            onClick = onFollowLocation,
                            variant = SbButtonVariant.Ghost,
                            size = SbButtonSize.Sm,
                        )
                    } else {
                        // Without a manual pick, Home already shows the located city, so a status
                        // label stands in for a button.
                        Text(
                            text = "使用中",
                            style = SbTypeGenerated.labelMd,
                            color = SbColors.Neutral.ink3,
                        )
                    }
                    // This appears next to whichever control is above whenever a fix exists.
                    // During a repeat locate it changes its label and disables itself, so a second
                    // request cannot start mid-locate.
                    SbButton(
                        text = if (st.locating) "定位中" else "重新定位",
                        onClick = onRelocate,
                        variant = SbButtonVariant.Ghost,
                        size = SbButtonSize.Sm,
                        enabled = !st.locating,
                    )
                }
                else -> {
                    // No fix yet.
                    SbButton(
                        text = "定位当前城市",
                        onClick = onRelocate,
                        variant = SbButtonVariant.Secondary,
                        size = SbButtonSize.Sm,
                        enabled = !st.locating,
                    )
                }
            }
        },
    )
}
