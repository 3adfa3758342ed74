/*
 * Gates the shell on privacy consent by watching the stored agreement flag. While the flag is
 * unknown it draws a blank background, and when it is false it adds the consent dialog. Once the
 * flag is true it navigates to splash. Consent is written in the caller's coroutine scope, and a
 * later true emission from the store's flow recomposes into the navigation branch.
 */
package com.rensavan.feature

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.rensavan.core.data.privacy.PrivacyConsentStore
import com.rensavan.design.SbColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.koin.compose.koinInject

/**
 * 隐私授权哨兵：未同意时弹首次隐私授权，已同意则跳回 splash。
 */
@Suppress("FunctionName")
@Composable
internal fun AnimatedContentScope.PrivacyGateContent(
    nav: NavHostController,
    coroutineScope: CoroutineScope,
    onExit: () -> Unit,
    @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry,
) {
    val privacyStore: PrivacyConsentStore = koinInject()
    // null = 尚未读到授权状态，先渲染空背景
    var agreed by remember { mutableStateOf<Boolean?>(null) }
    LaunchedEffect(Unit) {
        // Collection lasts while this composable stays in composition, and each emission replaces
        // the state and triggers recomposition.
        privacyStore.agreedFlow.collect { agreed = it }
    }
    when (agreed) {
        null -> {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(SbColors.Neutral.background),
            )
        }
        true -> {
            // 用户已同意：跳回 splash，并把 shell/privacy 弹出返回栈。
            LaunchedEffect(Unit) {
                // Because inclusive is set, the privacy route itself is also removed, so going
                // back from splash skips this gate.
                nav.navigate("shell/splash") {
                    popUpTo("shell/privacy") { inclusive = true }
                }
            }
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(SbColors.Neutral.background),
            )
        }
        false -> {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(SbColors.Neutral.background),
            )
            // setAgreed is suspending, so the consent click launches it in the passed scope.
            PrivacyConsentDialog(
                onConsent = {
                    coroutineScope.launch { privacyStore.setAgreed() }
                },
                onExit = onExit,
            )
        }
    }
}
