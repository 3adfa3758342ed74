/*
 * Shows the progress and result of a third-party identity check and leaves the verification flow
 * once it succeeds. The screen collects the view model's `ui` state and starts the model once,
 * handing it the handoff's `consume` function as a reference. While the state is `Verifying` it
 * shows a spinner and hides the top-bar back action. On `Success`, a keyed effect waits 1.2
 * seconds and then pops the back stack through `kyc/verify`. On `Failed`, it shows the message, an
 * optional support hint, a retry button when allowed, and a back button.
 */
package com.rensavan.feature.kyc.thirdparty

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.navigation.NavController
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbCard
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.kyc.identity.KycIdentityHandoff
import kotlinx.coroutines.delay
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

/** 第三方实人认证进行页:仅展示核验状态与加密说明;成功后退出 kyc/verify 流程。 */
@Composable
fun ThirdPartyKycScreen(
    navController: NavController,
    model: ThirdPartyKycViewModel = koinViewModel(),
    handoff: KycIdentityHandoff = koinInject(),
) {
    // Every new state emitted by the model recomposes the screen and re-keys the navigation effect
    // below.
    val ui by model.ui.collectAsState()

    // Keyed on `Unit`, so `begin` runs once per entry into composition rather than on every
    // recomposition. Only the function reference is passed, so the model decides whether and when
    // `consume` is called.
    LaunchedEffect(Unit) { model.begin(handoff::consume) }
    // Keyed on `ui`, so any state change cancels a pending delay. If the state moves away from
    // `Success` within the 1.2 seconds, the pop never happens.
    LaunchedEffect(ui) {
        if (ui is ThirdPartyUiState.Success) {
            delay(1_200)
            // With `inclusive = true`, `kyc/verify` itself is also removed, so the user lands on
            // whatever was below the flow. If that route is not on the back stack, `NavController`
            // pops nothing.
            navController.popBackStack("kyc/verify", inclusive = true)
        }
    }

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "第三方实人认证",
                action = if (ui is ThirdPartyUiState.Verifying) null else {
                    IconAction(Icons.Default.ArrowBack, onClick = { navController.popBackStackSafely() }, contentDescription = "返回")
                },
            )
        },
        containerColor = SbColors.Neutral.background,
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).padding(SbSpacingGenerated.lg),
        ) {
            // `weight(1f)` gives the box all remaining column height, so each state's content sits
            // centred on the screen.
            Box(modifier = Modifier.fillMaxWidth().weight(1f), contentAlignment = Alignment.Center) {
                // Binding to a local `val` lets the `Failed` branch smart-cast and read `message`,
                // which a delegated property like `ui` does not allow.
                when (val state = ui) {
                    ThirdPartyUiState.Verifying -> {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            CircularProgressIndicator()
                            Spacer(Modifier.height(SbSpacingGenerated.lg))
                            Text("核验中，请勿退出", style = SbTypeGenerated.bodyLg)
                            Spacer(Modifier.height(SbSpacingGenerated.xs))
                            Text("🔒 全程加密，嗒搭不接触你的证件原文", style = SbTypeGenerated.labelMd, color = SbColors.Neutral.ink2)
                        }
                    }
                    is ThirdPartyUiState.Success -> {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("已完成实名认证", style = SbTypeGenerated.titleMd, color = SbColors.Brand.secondary)
                        }
                    }
                    is ThirdPartyUiState.Failed -> {
                        Column(
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.lg),
                        ) {
                            Text(state.message, style = SbTypeGenerated.bodyLg, color = SbColors.Semantic.danger)
                            if (state.showSupportHint) {
                                SbCard(Modifier.fillMaxWidth()) {
                                    Text(
                                        "多次失败？改用银行卡三要素或人工审核(备选路径持续可用)。",
                                        style = SbTypeGenerated.labelMd,
                                        color = SbColors.Neutral.ink,
                                    )
                                }
                            }
                            // Retry appears only when the failure is marked retryable. The back
                            // button below is shown for every failure.
                            if (state.retryable) {
                                SbButton("重试", onClick = model::retry, modifier = Modifier.fillMaxWidth())
                            }
                            SbButton(
                                "返回",
                                onClick = { navController.popBackStackSafely() },
                                variant = SbButtonVariant.Secondary,
                                modifier = Modifier.fillMaxWidth(),
                            )
                        }
                    }
                }
            }
        }
    }
}
