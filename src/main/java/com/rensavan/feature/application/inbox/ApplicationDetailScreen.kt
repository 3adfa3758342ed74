/*
 * Shows a single received invitation: the sender's avatar and name, an optional profile summary
 * card, the note text, when it was sent, and accept and reject buttons wired to
 * ApplicationDetailViewModel. The view model supplies a state flow that drives every redraw and a
 * stream of one-shot events. The screen calls load once and turns each event into an action:
 * opening a conversation, showing a toast, opening a dialog, or leaving the screen. Toast text and
 * the dialog flag live in local remembered state, and the toast clears itself after two seconds.
 */
package com.rensavan.feature.application.inbox

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavController

import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbAvatar
import com.rensavan.design.component.SbAvatarSize
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbCard
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbSelfProofCard
import com.rensavan.design.component.SbToast
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.auth.data.model.cityLabel
import com.rensavan.feature.auth.data.model.isRealNameVerified
import com.rensavan.feature.common.nav.popBackStackSafely
import com.rensavan.feature.match.data.model.sportLabelOf

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

import org.koin.compose.viewmodel.koinViewModel

@Composable
fun ApplicationDetailScreen(
    navController: NavController,
    onOpenConversation: (String, String, Long, Boolean) -> Unit,
    onViewProfile: (String) -> Unit,
    vm: ApplicationDetailViewModel = koinViewModel(),
) {
    // Each new value of the view model's state recomposes the whole screen body below.
    val ui by vm.ui.collectAsState()
    // Null means no toast is shown. The value survives recomposition but is discarded when this
    // screen leaves composition.
    val toastMsg = remember { mutableStateOf<String?>(null) }
    val kycDialogOpen = remember { mutableStateOf(false) }

    // Keyed on Unit, so load runs when the screen enters composition, not on every recomposition.
    // It runs again if the screen leaves and re-enters composition.
    LaunchedEffect(Unit) { vm.load() }
    // The collector lives as long as this composable stays composed with the same vm.
    // collectLatest would cancel a slow handler when a newer event arrives, but every branch here
    // returns immediately.
    LaunchedEffect(vm) {
        vm.events.collectLatest { event ->
            when (event) {
                is ApplicationDetailEvent.OpenAcceptedConversation -> onOpenConversation(
                    event.conversationId,
                    event.appStatus,
                    event.appExpiresAt,
                    event.female,
                )
                is ApplicationDetailEvent.Toast -> toastMsg.value = event.message
                // This event only raises the flag. The dialog's confirm button clears the flag
                // before navigating to "kyc/verify", so coming back does not reopen the dialog.
                ApplicationDetailEvent.L2Required -> kycDialogOpen.value = true
                is ApplicationDetailEvent.CloseWithToast -> {
                    // The toast is written to this screen's own state just before popping. It
                    // stays visible only for as long as this screen remains composed after the
                    // pop.
                    toastMsg.value = event.message
                    popBackStackSafely(navController)
                }
            }
        }
    }

    // Tapping outside the dialog and pressing its dismiss button both just clear the flag. Only
    // the confirm button navigates.
    if (kycDialogOpen.value) {
        AlertDialog(
            onDismissRequest = { kycDialogOpen.value = false },
            confirmButton = {
                TextButton(onClick = {
                    kycDialogOpen.value = false
                    navController.navigate("kyc/verify")
                }) { Text("\u53bb\u8ba4\u8bc1") }
            },
            dismissButton = { TextButton(onClick = { kycDialogOpen.value = false }) { Text("\u53d6\u6d88") } },
            title = { Text("\u5b9e\u540d\u8ba4\u8bc1\u540e\u53ef\u63a5\u53d7\u6216\u62d2\u7edd\u9080\u8bf7") },
            text = { Text("\u5b8c\u6210\u5b9e\u540d\u8ba4\u8bc1\u540e\uff0c\u4f60\u5c31\u80fd\u63a5\u53d7\u6216\u62d2\u7edd\u522b\u4eba\u53d1\u6765\u7684\u9080\u8bf7\u3002") },
        )
    }

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                "\u9080\u8bf7\u8be6\u60c5",
                action = IconAction(
                    Icons.AutoMirrored.Filled.ArrowBack,
                    { popBackStackSafely(navController) },
                    "\u8fd4\u56de",
                ),
            )
        },
        containerColor = SbColors.Neutral.background,
    ) { pad ->
        Box(modifier = Modifier.fillMaxSize().padding(pad)) {
            Column(
                modifier = Modifier.fillMaxSize().padding(SbSpacingGenerated.md),
                verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
            ) {
                // 申请人卡片
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Before the summary loads, imageUrl is null and the avatar falls back to the
                    // initials from maleName.
                    SbAvatar(
                        imageUrl = ui.summary?.avatarUrl,
                        size = SbAvatarSize.Md,
                        fallbackText = ui.maleName,
                        modifier = Modifier.padding(end = SbSpacingGenerated.sm),
                    )
                    Text(ui.maleName, style = SbTypeGenerated.titleMd, modifier = Modifier.weight(1f))
                    // The uid is read straight from the view model, not from the ui state, so the
                    // button works before the summary arrives.
                    TextButton(onClick = { onViewProfile(vm.maleUid) }) { Text("\u67e5\u770b\u8d44\u6599") }
                }

                // The self-proof card is left out entirely until a summary is present.
                ui.summary?.let { summary ->
                    SbSelfProofCard(
                        verified = isRealNameVerified(summary.verifyLevel),
                        sportSummary = summary.sportPreferences.take(4).map {
                            // Only the first four preferences are shown, each as sport label, a
                            // middle dot, then skill label. An unknown skill code appears raw, for
                            // example "PRO" stays "PRO".
                            sportLabel(it.sportType) + "\u00b7" + skillLabel(it.skillLevel)
                        },
                        accountAgeDays = summary.accountAgeDays,
                        completeness = summary.profileCompleteness,
                        city = summary.city?.let { cityLabel(it) },
                    )
                }

                SbCard {
                    Text(ui.noteText, style = SbTypeGenerated.bodyMd)
                }

                // A createdAt of zero or less is treated as unset, and the time line is hidden.
                if (ui.createdAt > 0L) {
                    Text(
                        "\u9080\u8bf7\u65f6\u95f4\uff1a" + formatDateTime(ui.createdAt),
                        color = SbColors.Neutral.ink3,
                        style = SbTypeGenerated.labelMd,
                    )
                }

                // This weighted spacer takes up the leftover height, pushing the hint text and
                // both buttons to the bottom of the column.
                Spacer(Modifier.weight(1f))

                Text(
                    "\u63a5\u53d7\u540e\u7531\u4f60\u5148\u5f00\u53e3\uff0c\u5bf9\u65b9\u5728\u4f60\u53d1\u6d88\u606f\u524d\u65e0\u6cd5\u4e3b\u52a8\u8054\u7cfb\u4f60",
                    color = SbColors.Neutral.ink2,
                    style = SbTypeGenerated.labelMd,
                )
                // While processing, accept shows its loading state and reject is disabled, which
                // keeps a second decision from starting mid-request.
                SbButton(
                    "\u63a5\u53d7\u9080\u8bf7",
                    vm::accept,
                    Modifier.fillMaxWidth(),
                    loading = ui.processing,
                )
                OutlinedButton(
                    onClick = vm::reject,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !ui.processing,
                ) { Text("\u62d2\u7edd") }
            }

            // Declared after the column, so the toast draws on top of it, anchored at the bottom
            // of the Box.
            toastMsg.value?.let { msg ->
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = SbSpacingGenerated.xxxl),
                ) {
                    SbToast(msg)
                }
                // Hide the toast again after a short while
                LaunchedEffect(msg) {
                    // The timer is keyed on the message. A different message restarts the
                    // two-second countdown, but repeating the same text while it is showing does
                    // not.
                    delay(2000)
                    toastMsg.value = null
                }
            }
        }
    }
}

/**
 * Passes a fixed fallback label to sportLabelOf for sport types it does not recognise.
 */
private fun sportLabel(t: String): String = sportLabelOf(t, "\u5176\u4ed6")

/**
 * Maps the three known skill codes to display labels. Any other code is returned unchanged.
 */
private fun skillLabel(l: String): String = when (l) {
    "BEGINNER" -> "\u5165\u95e8"
    "INTERMEDIATE" -> "\u8fdb\u9636"
    "ADVANCED" -> "\u9ad8\u7ea7"
    else -> l
}

/**
 * Converts epoch milliseconds to local time in the device's zone and formats it as year-month-day
 * hour:minute. For example, month 3, day 5, 9:07 becomes "-03-05 09:07". The year is not padded.
 */
private fun formatDateTime(ms: Long): String {
    val time = Instant.fromEpochMilliseconds(ms).toLocalDateTime(TimeZone.currentSystemDefault())
    val month = time.monthNumber.toString().padStart(2, '0')
    val day = time.dayOfMonth.toString().padStart(2, '0')
    val hour = time.hour.toString().padStart(2, '0')
    val minute = time.minute.toString().padStart(2, '0')
    return "${time.year}-$month-$day $hour:$minute"
}
