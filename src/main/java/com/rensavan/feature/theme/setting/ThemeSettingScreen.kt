/*
 * Shows the home-style settings screen. It asks ThemeSettingViewModel to load, draws one card row
 * per option from the model's ui flow, and sends each tap to model.select. One-shot events from
 * the model's events flow all go into a single nullable toast message, which a keyed effect clears
 * 1.5 seconds after it appears. ThemeOptionRow draws each row's label, colour swatch and selection
 * marker, and gets the swatch colours from themeSwatch. The rows keep no state of their own; on
 * every recomposition, selection is read again from ui.value.selected.
 */
package com.rensavan.feature.theme.setting

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.rensavan.core.theme.ClientThemeStyle
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbCard
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbToast
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.nav.popBackStackSafely
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import org.koin.compose.viewmodel.koinViewModel

/**
 * The model defaults to koinViewModel, so callers normally pass only the NavController, though any
 * ThemeSettingViewModel instance can be passed in its place.
 */
@Composable
fun ThemeSettingScreen(
    navController: NavController,
    model: ThemeSettingViewModel = koinViewModel(),
) {
    val ui = model.ui.collectAsState()
    val toastMsg = remember { mutableStateOf<String?>(null) }

    // Keyed on Unit, so load runs once when the screen enters composition and not again on
    // recomposition.
    LaunchedEffect(Unit) { model.load() }
    // Keyed on the model, so collection restarts only when a different model instance is passed.
    // Success and Error are shown the same way: the new message replaces any toast already
    // showing.
    LaunchedEffect(model) {
        model.events.collectLatest { event ->
            when (event) {
                is ThemeSettingEvent.Success -> toastMsg.value = event.message
                is ThemeSettingEvent.Error -> toastMsg.value = event.message
            }
        }
    }

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "主页风格",
                action = IconAction(
                    icon = Icons.Default.ArrowBack,
                    onClick = { navController.popBackStackSafely() },
                    contentDescription = "返回",
                ),
            )
        },
        containerColor = SbColors.Neutral.background,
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
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = "选一个你喜欢的主页风格，随时可换。",
                    color = SbColors.Neutral.ink2,
                    style = SbTypeGenerated.bodyMd,
                )

                Spacer(Modifier.height(SbSpacingGenerated.sm))

                // Selection is a plain equality test against ui.value.selected, so every option
                // whose style equals it is marked, and if none match, no row shows the check.
                ui.value.options.forEach { option ->
                    val selected = option.style == ui.value.selected
                    ThemeOptionRow(
                        option = option,
                        selected = selected,
                        onClick = { model.select(option.style) },
                    )
                    Spacer(Modifier.height(SbSpacingGenerated.sm))
                }

                Spacer(Modifier.height(SbSpacingGenerated.md))

                SbCard(modifier = Modifier.fillMaxWidth()) {
                    // The card content gets the model and the State holder itself, not a snapshot
                    // of its value.
                    ThemeSettingCardContent(model = model, ui = ui)
                }
            }

            // Read once into a local so the null check smart-casts, and so the toast and the timer
            // below both see the same message.
            val msg = toastMsg.value
            if (msg != null) {
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = SbSpacingGenerated.xxl * 2),
                ) {
                    SbToast(message = msg)
                }
                // The effect is keyed on the message text. A different message restarts the 1500
                // ms timer. An identical message arriving while the toast is shown does not change
                // the key, so the toast still disappears on the original schedule.
                LaunchedEffect(msg) {
                    delay(1500)
                    toastMsg.value = null
                }
            }
        }
    }
}

/**
 * Disabled options get a null click handler and the lighter ink3 label colour, so tapping them
 * does nothing.
 */
@Composable
private fun ThemeOptionRow(
    option: ThemeOption,
    selected: Boolean,
    onClick: () -> Unit,
) {
    SbCard(
        modifier = Modifier.fillMaxWidth(),
        onClick = if (option.enabled) onClick else null,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = option.label,
                    color = if (option.enabled) SbColors.Neutral.ink else SbColors.Neutral.ink3,
                    style = SbTypeGenerated.bodyLg,
                )
                Spacer(Modifier.height(SbSpacingGenerated.xs))

                val swatch = themeSwatch(option.style)
                // Each swatch is a fixed 20 dp rounded square, spaced by xs. The row widens with
                // the number of colours; themeSwatch returns three for every style.
                Row(horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
                    swatch.forEach { color ->
                        Box(
                            modifier = Modifier
                                .size(20.dp)
                                .clip(RoundedCornerShape(SbRadiusGenerated.sm))
                                .background(color),
                        )
                    }
                }

                if (option.style != ClientThemeStyle.DEFAULT && option.style != ClientThemeStyle.CUSTOM) {
                    Spacer(Modifier.height(SbSpacingGenerated.xs))
                    Text(
                        text = "占位配色，真配色待定",
                        color = SbColors.Neutral.ink3,
                        style = SbTypeGenerated.labelSm,
                    )
                }
            }

            // The CUSTOM check comes first, so a CUSTOM option shows its text label and never the
            // check marker, even when it equals the selected style. Any other option shows a
            // filled check circle when selected and an empty bordered circle otherwise.
            if (option.style == ClientThemeStyle.CUSTOM) {
                Text(
                    text = "即将开放",
                    color = SbColors.Neutral.ink3,
                    style = SbTypeGenerated.labelMd,
                )
            } else if (selected) {
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .clip(CircleShape)
                        .background(SbColors.Brand.primary),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "✓",
                        color = SbColors.Neutral.surface,
                        style = SbTypeGenerated.labelSm,
                    )
                }
            } else {
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .clip(CircleShape)
                        .border(1.5.dp, SbColors.Neutral.divider, CircleShape),
                )
            }
        }
    }
}

/**
 * DEFAULT maps to brand primary, brand secondary and the neutral background. Every other style,
 * CUSTOM included, falls through to the same three neutral colours, so those rows differ only in
 * label and marker.
 */
private fun themeSwatch(style: ClientThemeStyle): List<Color> {
    return when (style) {
        ClientThemeStyle.DEFAULT -> listOf(
            SbColors.Brand.primary,
            SbColors.Brand.secondary,
            SbColors.Neutral.background,
        )
        else -> listOf(
            SbColors.Neutral.divider,
            SbColors.Functional.skeleton,
            SbColors.Neutral.ink3,
        )
    }
}
