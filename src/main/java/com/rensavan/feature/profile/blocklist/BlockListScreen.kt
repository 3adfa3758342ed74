/*
 * Renders the blocked-user list from the view model's UI state flow and lets the user unblock
 * entries behind a confirmation dialog. Loading starts once on first composition. A second effect
 * copies toast messages from the view model into local state, which shows a bottom toast that
 * clears itself after two seconds. Tapping a row's button stores that user's id in local state.
 * The dialog is composed only while that id is set, and confirming passes it to the view model's
 * unblock call before clearing it.
 */
package com.rensavan.feature.profile.blocklist

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbAvatar
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonSize
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.component.SbEmptyState
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbToast
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.profile.data.model.BlockedUser
import com.rensavan.feature.profile.ui.UiState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import org.koin.compose.viewmodel.koinViewModel

/**
 * Blocklist management. Each row shows a blocked user's avatar and nickname with an unblock
 * action that asks for confirmation in an AlertDialog before calling the view model.
 *
 * UI: LazyColumn of rows (SbAvatar + nickname) + SbButton(Secondary) to unblock. AlertDialog for
 * destructive confirm. SbToast shows messages from the view model.
 *
 * States: loading → spinner; error → message; empty → "这里很干净" + SbEmptyState; populated → list.
 */
@Composable
fun BlockListScreen(
    onBack: () -> Unit,
    model: BlockListViewModel = koinViewModel(),
) {
    // Recomposes whenever the view model publishes a new UI state; the when below branches on this
    // value.
    val state by model.ui.collectAsState()
    // Holds the user id awaiting unblock confirmation; null means no dialog is shown.
    var confirmToBlock: String? by remember { mutableStateOf(null) }
    // Current toast text, or null when none is visible; it is set from the view model's toast flow
    // and reset by the timer effect further down.
    var toast: String? by remember { mutableStateOf(null) }

    // Keyed on Unit, so load runs once when the screen enters composition rather than on every
    // recomposition.
    LaunchedEffect(Unit) { model.load() }
    // Keyed on model, so collection restarts only if a different view model instance is supplied;
    // collectLatest makes each new message replace the visible one.
    LaunchedEffect(model) { model.toast.collectLatest { toast = it } }

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "屏蔽列表",
                action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, onBack, "返回"),
            )
        },
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // Capturing state in a local val lets the smart cast to Success or Error apply, which
            // a delegated property does not allow.
            when (val current = state) {
                is UiState.Success -> {
                    val blocked: List<BlockedUser> = current.data
                    // An empty successful result shows the centred empty state instead of an empty
                    // list.
                    if (blocked.isEmpty()) {
                        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            SbEmptyState(
                                title = "这里很干净",
                                body = "你还没有屏蔽任何人",
                            )
                        }
                    } else {
                        LazyColumn(modifier = Modifier.fillMaxSize()) {
                            // Keying rows by userId keeps item identity stable when a user is
                            // removed from the list; userId values must be unique, since
                            // LazyColumn rejects duplicate keys.
                            items(blocked, key = { it.userId }) { user ->
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .padding(
                                            horizontal = SbSpacingGenerated.lg,
                                            vertical = SbSpacingGenerated.md,
                                        ),
                                    horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                                    verticalAlignment = Alignment.CenterVertically,
                                ) {
                                    // Falls back to the raw userId when nickname is null, so both
                                    // the avatar fallback and the label always have text.
                                    val name = user.nickname ?: user.userId
                                    SbAvatar(
                                        imageUrl = user.avatarUrl,
                                        fallbackText = name,
                                    )
                                    // weight(1f) gives the name the leftover width, which pushes
                                    // the button to the row's end.
                                    Text(
                                        text = name,
                                        modifier = Modifier.weight(1f),
                                        style = SbTypeGenerated.bodyLg,
                                    )
                                    // Only records the id; the actual unblock waits for the
                                    // dialog's confirm button.
                                    SbButton(
                                        text = "解除",
                                        variant = SbButtonVariant.Secondary,
                                        size = SbButtonSize.Sm,
                                        onClick = { confirmToBlock = user.userId },
                                    )
                                }
                                // Emitted inside the item block, so every row, including the last,
                                // is followed by its own divider.
                                HorizontalDivider(
                                    modifier = Modifier.padding(start = 72.dp),
                                    color = SbColors.Neutral.divider,
                                )
                            }
                        }
                    }
                }
                is UiState.Error -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // The error branch shows only the message string carried by the error state.
                    Text(current.message)
                }
                else -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    // Any state other than Success or Error shows a spinner.
                    CircularProgressIndicator()
                }
            }

            // Copied to a local val so the null check smart-casts, which the delegated toast var
            // does not allow.
            val t = toast
            if (t != null) {
                // Placed after the when inside the same Box, so the toast draws over whichever
                // content is showing.
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = SbSpacingGenerated.xxxl),
                ) {
                    SbToast(message = t)
                }
                // Keyed on the message text, so a different message restarts the two-second timer.
                // If the same text arrives while it is visible, the key is unchanged and the
                // running timer continues.
                LaunchedEffect(t) {
                    delay(2_000)
                    // Clearing toast removes this branch from composition, which also cancels this
                    // effect.
                    toast = null
                }
            }
        }
    }

    // Destructive 解除屏蔽 confirmation.
    confirmToBlock?.let { userId ->
        AlertDialog(
            onDismissRequest = { confirmToBlock = null },
            title = { Text("解除屏蔽") },
            text = { Text("解除后将可以重新看到对方的动态、私信或出现在约球里。") },
            confirmButton = {
                TextButton(onClick = {
                    model.unblock(userId)
                    confirmToBlock = null
                }) { Text("解除屏蔽") }
            },
            dismissButton = {
                TextButton(onClick = { confirmToBlock = null }) { Text("取消") }
            },
        )
    }
}
