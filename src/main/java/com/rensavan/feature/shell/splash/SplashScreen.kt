/*
 * Shows the app's splash screen and hands navigation off to SplashViewModel. On first composition
 * it asks the view model to decide a route, then forwards each emitted SplashNavTarget to the
 * caller's onTarget. Meanwhile it draws a centered logo, title and tagline.
 */
package com.rensavan.feature.shell.splash

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.shared.resources.Res
import com.rensavan.feature.shared.resources.logo
import kotlinx.coroutines.flow.collectLatest
import org.jetbrains.compose.resources.painterResource
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun SplashScreen(
    onTarget: (SplashNavTarget) -> Unit,
    vm: SplashViewModel = koinViewModel(),
) {
    // Keyed on Unit, so this runs once while the screen stays composed and keeps the onTarget
    // captured then; a new lambda passed on recomposition is not picked up.
    LaunchedEffect(Unit) {
        vm.decideRoute()
        // Collection lasts until the screen leaves composition, so every later target is also
        // forwarded.
        vm.navTarget.collectLatest { onTarget(it) }
    }

    val alpha = animateFloatAsState(
        targetValue = 1f,
        animationSpec = tween(durationMillis = 600),
        label = "splashFade",
    )

    // The background is applied before systemBarsPadding, so colour fills behind the system bars
    // while the content is centered inside the padded area.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(SbColors.Neutral.background)
            .systemBarsPadding(),
        contentAlignment = Alignment.Center,
    ) {
        // Alpha sits on the whole column, so the logo and both texts always share one opacity.
        Column(
            modifier = Modifier.wrapContentSize().alpha(alpha.value),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            // The 84dp logo is clipped to the lg design radius; its description matches the title
            // text below.
            Image(
                painter = painterResource(Res.drawable.logo),
                contentDescription = "嗒搭",
                modifier = Modifier
                    .size(84.dp)
                    .clip(RoundedCornerShape(SbRadiusGenerated.lg)),
            )
            Spacer(Modifier.height(SbSpacingGenerated.lg))
            Text(
                "嗒搭",
                color = SbColors.Neutral.ink,
                style = SbTypeGenerated.headlineLg,
            )
            Spacer(Modifier.height(SbSpacingGenerated.xs))
            Text(
                "遇见同频的运动搭子",
                color = SbColors.Neutral.ink2,
                style = SbTypeGenerated.bodyMd,
            )
        }
    }
}
