/*
 * Renders the messages tab: a title, a delayed connection-status banner, and a list that mixes
 * activity group chats with swipeable direct conversations. It reads two state flows from
 * ConversationsViewModel (the list UI state and the socket state) and calls back into it to
 * connect, load, pin and delete. Whenever the tab becomes active, it connects and then loads. Row
 * taps navigate by route strings. Every timestamp shown in a row passes through formatConvTime,
 * which picks a display format based on how recent the time is.
 */
package com.rensavan.feature.im.conversations

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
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
import androidx.navigation.NavController
import com.rensavan.core.socket.SocketState
import com.rensavan.design.SbColors
import com.rensavan.design.component.SbConversationRow
import com.rensavan.design.component.SbSwipeActions
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.im.conversations.model.ActivityItem
import com.rensavan.feature.im.conversations.model.DirectItem
import com.rensavan.feature.im.peerProfileRoute
import com.rensavan.feature.im.ui.UiState
import com.rensavan.feature.shell.main.LocalMainTabActive
import kotlinx.coroutines.delay
import kotlinx.datetime.Clock
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.minus
import kotlinx.datetime.toLocalDateTime
import org.koin.compose.viewmodel.koinViewModel

/**
 * The socket must stay out of Connected for this many milliseconds before the banner is shown, so
 * brief reconnects never flash it.
 */
private const val CONN_BANNER_DELAY_MS = 2000L

@Composable
fun ConversationsScreen(
    navController: NavController,
    viewModel: ConversationsViewModel = koinViewModel(),
) {
    // Any new list state from the view model recomposes the list area below, which switches on
    // Loading, Success, Error or Idle.
    val uiState by viewModel.ui.collectAsState()
    val connState by viewModel.connectionState.collectAsState()
    // Is true while this screen's tab is the selected main tab; the effect below keys on it, so it
    // reruns on every switch.
    val isActive = LocalMainTabActive.current

    // Runs only when the tab turns active, not when it turns inactive. ensureConnected is called
    // before load on each activation, so returning to the tab also refreshes the list.
    LaunchedEffect(isActive) {
        if (isActive) {
            viewModel.ensureConnected()
            viewModel.load()
        }
    }

    // The connection banner only appears once the socket has stayed disconnected for a while.
    var showConnBanner by remember { mutableStateOf(false) }
    // A new connState cancels the previous run, along with any pending delay. For example, if the
    // socket leaves Connected and returns 1500 ms later, the 2000 ms wait is cancelled and the
    // banner never appears.
    LaunchedEffect(connState) {
        // Resets the banner on every state change so the delay always restarts from zero.
        showConnBanner = false
        if (connState != SocketState.Connected) {
            delay(CONN_BANNER_DELAY_MS)
            showConnBanner = true
        }
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "消息",
            style = SbTypeGenerated.headlineLg,
            color = SbColors.Neutral.ink,
            modifier = Modifier.padding(
                start = SbSpacingGenerated.lg, top = SbSpacingGenerated.md,
                bottom = SbSpacingGenerated.sm,
            ),
        )

        // Checks connState again because the effect resets showConnBanner only after this
        // composition. Without the check, the banner would stay visible for a frame after the
        // socket reconnects.
        if (showConnBanner && connState != SocketState.Connected) {
            // Only the Offline state makes the banner tappable to reconnect. Any other state that
            // is not Connected shows the in-progress text with no tap action.
            val offline = connState == SocketState.Offline
            Surface(
                color = SbColors.Brand.primary.copy(alpha = 0.12f),
                modifier = Modifier.fillMaxWidth()
                    .then(if (offline) Modifier.clickable { viewModel.ensureConnected() } else Modifier),
            ) {
                Text(
                    text = if (offline) "连接已断开，点击重连" else "连接中…",
                    style = SbTypeGenerated.labelMd,
                    color = SbColors.Neutral.ink2,
                    modifier = Modifier.padding(SbSpacingGenerated.sm),
                )
            }
        }

        // Wraps the states in a Box so the loading, empty and error views can be centered while
        // the list fills from the top.
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            when (val s = uiState) {
                is UiState.Loading -> CircularProgressIndicator(Modifier.align(Alignment.Center))
                is UiState.Success -> {
                    // A successful load with no items shows a prompt instead of an empty list.
                    if (s.data.isEmpty()) {
                        Text(
                            text = "还没有聊天，去匹配一个搭子吧！",
                            color = SbColors.Neutral.ink2,
                            modifier = Modifier.align(Alignment.Center).padding(SbSpacingGenerated.lg),
                        )
                    } else {
                        LazyColumn(modifier = Modifier.fillMaxSize()) {
                            // Keying rows by each item's key keeps per-row state, such as an open
                            // swipe menu, attached to the right conversation when the order
                            // changes. Compose requires these keys to be unique within the list.
                            items(
                                count = s.data.size,
                                key = { s.data[it].key },
                            ) { index ->
                                when (val item = s.data[index]) {
                                    is ActivityItem -> {
                                        // A missing preview or timestamp becomes an empty string,
                                        // so the row always receives non-null text.
                                        val lastMsg = item.lastMessagePreview ?: ""
                                        val time = item.lastMessageAt?.let { formatConvTime(it) } ?: ""
                                        // Activity rows pass zero as the unread count and signal
                                        // unread only through the hasUnread flag. Tapping one
                                        // opens the activity's chat route, built from its
                                        // activityId.
                                        SbConversationRow(
                                            title = item.title,
                                            lastMessage = lastMsg,
                                            time = time,
                                            unreadCount = 0,
                                            onClick = { navController.navigate("activities/${item.activityId}/chat") },
                                            hasUnread = item.hasUnread,
                                            memberAvatars = item.memberAvatars,
                                        )
                                    }
                                    is DirectItem -> {
                                        // Direct conversations get a swipe-to-reveal menu.
                                        // menuWidth 148.dp is the sum of the two 74.dp action
                                        // boxes.
                                        val conv = item.conv
                                        SbSwipeActions(
                                            menuWidth = 148.dp,
                                            actions = { close ->
                                                Box(
                                                    modifier = Modifier.fillMaxHeight().width(74.dp)
                                                        .background(SbColors.Neutral.ink3)
                                                        .clickable {
                                                            // Toggles pinning from the pinned value captured
                                                            // when this row was composed, then closes the swipe
                                                            // menu.
                                                            viewModel.setPinned(conv.id, !conv.pinned)
                                                            close()
                                                        },
                                                    contentAlignment = Alignment.Center,
                                                ) {
                                                    // The label follows the current pinned state, so it
                                                    // offers to unpin a pinned conversation and to pin
                                                    // an unpinned one.
                                                    Text(
                                                        text = if (conv.pinned) "取消置顶" else "置顶",
                                                        style = SbTypeGenerated.labelMd,
                                                        color = SbColors.Neutral.surface,
                                                        maxLines = 1,
                                                    )
                                                }
                                                Box(
                                                    modifier = Modifier.fillMaxHeight().width(74.dp)
                                                        .background(SbColors.Semantic.danger)
                                                        .clickable { viewModel.delete(conv.id) },
                                                    contentAlignment = Alignment.Center,
                                                ) {
                                                    // Tapping the delete box sends the conversation id
                                                    // to viewModel.delete.
                                                    Text(
                                                        text = "删除",
                                                        style = SbTypeGenerated.labelMd,
                                                        color = SbColors.Neutral.surface,
                                                    )
                                                }
                                            },
                                            content = {
                                                SbConversationRow(
                                                    title = conv.peerNickname ?: "搭子",
                                                    lastMessage = conv.lastMessagePreview ?: "",
                                                    time = conv.lastMessageAt?.let { formatConvTime(it) } ?: "",
                                                    unreadCount = conv.unreadCount,
                                                    onClick = { navController.navigate("im/chat/${conv.id}") },
                                                    avatarUrl = conv.peerAvatarUrl,
                                                    onAvatarClick = { peerProfileRoute(conv)?.let { navController.navigate(it) } },
                                                    pinned = conv.pinned,
                                                    isOfficial = conv.official,
                                                )
                                            },
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
                is UiState.Error -> Text(
                    text = s.message,
                    color = SbColors.Neutral.ink2,
                    modifier = Modifier.align(Alignment.Center),
                )
                // Idle draws nothing; the Box stays empty until another state arrives.
                UiState.Idle -> Unit
            }
        }
    }
}

/**
 * Accepts null and returns an empty string. Callers here already skip null through let, so this
 * branch is only a guard.
 */
private fun formatConvTime(epochMs: Long?): String {
    if (epochMs == null) return ""
    // Both the message time and the current time are converted with the system default zone, so
    // "today" and "yesterday" follow the device's local calendar.
    val tz = TimeZone.currentSystemDefault()
    val time = Instant.fromEpochMilliseconds(epochMs).toLocalDateTime(tz)
    val now = Clock.System.now().toLocalDateTime(tz)
    // Zero-pads to two digits, so hour 9 and minute 5 render as "09:05".
    val pad = { n: Int -> n.toString().padStart(2, '0') }
    return when {
        // The branches are checked in order. A time on today's date shows the clock time;
        // otherwise the next branch tests for yesterday before falling back to a date.
        time.date == now.date -> "${pad(time.hour)}:${pad(time.minute)}"
        // Subtracting one day from the LocalDate handles month and year boundaries, so the first
        // day of a month still recognizes the last day of the previous month as yesterday.
        time.date == now.date.minus(1, DateTimeUnit.DAY) -> "昨天"
        // Times from earlier in the current year show the month and day without zero padding.
        // Older times also include the year.
        time.year == now.year -> "${time.monthNumber}月${time.dayOfMonth}日"
        else -> "${time.year}/${time.monthNumber}/${time.dayOfMonth}"
    }
}
