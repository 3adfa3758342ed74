/*
 * Shows the progress of a network-identity verification and reacts to each state the view model
 * emits. The screen asks the model to start once on entry, then collects its `ui` state. One
 * effect turns the Success and FallbackToThirdParty states into navigation. The scaffold renders
 * one layout per state and hides the top-bar back action while verifying. Retry and back buttons
 * call the model or the nav controller.
 */
package com.rensavan.feature.kyc.netauth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.nav.popBackStackSafely
import kotlinx.coroutines.delay
import org.koin.compose.viewmodel.koinViewModel

/**
 * NetAuth verify progress screen.
 *
 * Starts verification on entry, shows the current state, and navigates away on
 * success (after a short delay) or when falling back to third-party verification.
 */
@Composable
fun NetAuthProgressScreen(
    navController: NavController,
    model: NetAuthProgressViewModel = koinViewModel(),
) {
    // The delegated `ui` is read from Compose state, so each new value from `model.ui` recomposes
    // the screen and re-keys the effect below.
    val ui by model.ui.collectAsState()

    // Keyed on Unit, so start runs when the screen enters composition and not again on
    // recomposition.
    LaunchedEffect(Unit) { model.start() }

    // Side effects: Success delayed auto-returns, FallbackToThirdParty switches to identity page.
    LaunchedEffect(ui) {
        // The effect is keyed on `ui`, so a new state value cancels any pending branch before
        // relaunching. For example, a state change during the 1.2 s delay stops the pop from
        // happening.
        when (ui) {
            is NetAuthUiState.Success -> {
                // The delay keeps the success text visible for 1200 ms before leaving.
                delay(1_200)
                // This pops back to the "kyc/verify" destination and removes it too, which also
                // drops this screen. If that route is not on the back stack, popBackStack returns
                // false and nothing moves.
                navController.popBackStack("kyc/verify", inclusive = true)
            }
            // This state is matched by identity without `is`, so it is a single object rather than
            // a class carrying data.
            NetAuthUiState.FallbackToThirdParty -> {
                navController.navigate("kyc/identity") {
                    // Removing "kyc/netauth" inclusively means pressing back on the identity page
                    // skips this screen instead of restarting verification.
                    popUpTo("kyc/netauth") { inclusive = true }
                }
            }
            // FeatureOff stays in place, showing prompt copy; users press "back" themselves.
            else -> Unit
        }
    }

    // Verifying could not be interrupted: no back button.
    val isVerifying = ui is NetAuthUiState.Verifying

    // The top-bar action is null while verifying, so no back icon is drawn in that state.
    SbScreenScaffold(
        topBar = {
            SbTopBar(title = "核验中", action = if (isVerifying) null else IconAction(Icons.Default.ArrowBack, { popBackStackSafely(navController) }, "返回"))
        },
        containerColor = SbColors.Neutral.background,
    ) { inner ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(inner)
                .padding(SbSpacingGenerated.lg),
            contentAlignment = Alignment.Center,
        ) {
            // Binding `ui` to a local `s` lets the Failed branch smart-cast and read `s.message`,
            // which the delegated property itself cannot do.
            when (val s = ui) {
                // The verifying layout stacks a badge, a title, guidance text and a privacy note,
                // separated by md spacing.
                NetAuthUiState.Verifying -> Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md)) {
                    // Progress indicator badge
                    Box(
                        modifier = Modifier.size(88.dp).clip(RoundedCornerShape(SbRadiusGenerated.md)).background(SbColors.Brand.secondary.copy(alpha = 0.13f)),
                        contentAlignment = Alignment.Center,
                    ) { Text("⟳", style = SbTypeGenerated.headlineMd, color = SbColors.Brand.secondary) }

                    Text("正在跳转网证核验", style = SbTypeGenerated.titleMd)
                    Text(
                        "即将打开国家网络身份认证 App，请按提示完成。完成后自动返回。",
                        style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink2, textAlign = TextAlign.Center,
                        modifier = Modifier.padding(horizontal = SbSpacingGenerated.lg),
                    )
                    // This spacer adds xs on top of the column's md gap, giving the privacy note
                    // slightly more separation than the other rows.
                    Spacer(Modifier.height(SbSpacingGenerated.xs))
                    // Privacy reassurance
                    Box(Modifier.fillMaxWidth().clip(RoundedCornerShape(SbRadiusGenerated.md)).background(SbColors.Neutral.warmSurface), contentAlignment = Alignment.Center) {
                        Text(
                            "🔒 全程加密，嗒搭不接触你的证件原文",
                            style = SbTypeGenerated.bodyMd, color = SbColors.Neutral.ink2,
                            modifier = Modifier.padding(SbSpacingGenerated.lg),
                        )
                    }
                }
                is NetAuthUiState.Success -> Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                    // Only the confirmation text is drawn here, because leaving the screen is
                    // handled by the effect above.
                    Text("已完成实名认证", style = SbTypeGenerated.titleMd, color = SbColors.Brand.secondary)
                }
                NetAuthUiState.FallbackToThirdParty -> Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                    // This text shows only briefly, since the effect navigates to the identity
                    // page as soon as this state arrives.
                    Text("网证核验未通过，已为你切换第三方认证", style = SbTypeGenerated.bodyLg, color = SbColors.Neutral.ink2)
                }
                NetAuthUiState.FeatureOff -> Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.lg)) {
                    Text("实名功能即将开放", style = SbTypeGenerated.titleMd)
                    SbButton(text = "返回", onClick = { popBackStackSafely(navController) },
                        modifier = Modifier.fillMaxWidth(), variant = SbButtonVariant.Secondary)
                }
                is NetAuthUiState.Failed -> Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.lg)) {
                    // The Failed state carries its own message, which is shown in the danger
                    // colour.
                    Text(s.message, style = SbTypeGenerated.bodyLg, color = SbColors.Semantic.danger)
                    // Retry is left to the view model, and the screen simply renders whatever
                    // state it emits next.
                    SbButton(text = "重试", onClick = { model.retry() }, modifier = Modifier.fillMaxWidth())
                    // Back is offered beside retry so the user can leave a failed attempt even
                    // though the top bar already has a back action here.
                    SbButton(
                        text = "返回", onClick = { popBackStackSafely(navController) },
                        modifier = Modifier.fillMaxWidth(), variant = SbButtonVariant.Secondary,
                    )
                }
            }
        }
    }
}
