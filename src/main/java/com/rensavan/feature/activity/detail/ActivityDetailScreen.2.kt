package com.rensavan.feature.activity.detail

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.rensavan.design.component.SbToast
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.feature.activity.api.dto.ActivityItemDto
import com.rensavan.feature.activity.api.dto.MyActivityOrderDto
import com.rensavan.feature.common.nav.navigateSafely

// Small state helpers for the activity detail screen, a toast pair, navigation, the more-actions list
// and the toast overlay.
// Used here but declared elsewhere in the file:
//   private fun setMessage(state: MutableState<String>, s: String)
private fun MutableState<Boolean>.setShowSheetFlag(next: Boolean) { value = next }
private fun MutableState<Boolean>.showSheetFlag(): Boolean = value

private fun MutableState<Boolean>.dialogFlag(): Boolean = value
private fun MutableState<Boolean>.setDialogFlag(next: Boolean) { value = next }

private fun MutableState<Boolean>.menuFlag(): Boolean = value
private fun MutableState<Boolean>.setMenuFlag(next: Boolean) { value = next }

private fun MutableState<Boolean>.confirmFlag(): Boolean = value
private fun MutableState<Boolean>.setConfirmFlag(next: Boolean) { value = next }

private fun MutableState<Boolean>.cancelFlag(): Boolean = value
private fun MutableState<Boolean>.setCancelFlag(next: Boolean) { value = next }

private fun MutableState<Boolean>.leaveFlag(): Boolean = value
private fun MutableState<Boolean>.setLeaveFlag(next: Boolean) { value = next }

private fun MutableState<Boolean>.joinFlag(): Boolean = value
private fun MutableState<Boolean>.setJoinFlag(next: Boolean) { value = next }

private fun MutableState<Boolean>.shareFlag(): Boolean = value
private fun MutableState<Boolean>.setShareFlag(next: Boolean) { value = next }

private fun MutableState<String>.readMessage(): String = value
private fun MutableState<Int>.readToastCount(): Int = value
private fun MutableState<Int>.setToastCount(next: Int) { value = next }

// Bumping the counter lets the same message be shown again.
private fun showToast(
    message: MutableState<String>,
    tick: MutableState<Int>,
    text: String,
) {
    setMessage(message, text)
    // The message is written before the counter changes, so anything that reacts to the counter
    // reads the new text.
    tick.setToastCount(tick.readToastCount() + 1)
}

private fun navigateTo(nav: NavController, destination: String) {
    nav.navigateSafely(destination)
}

/**
 * Empty or null inputs pass straight through to moreActions. This only adjusts its result.
 */
private fun detailMoreList(
    a: ActivityItemDto,
    mySignupStatus: String?,
    myOrder: MyActivityOrderDto?,
    cta: DetailCta,
    isLeader: Boolean,
    workoutVisible: Boolean,
): List<MoreAction> {
    // Cancelled activities never offer sharing, whatever moreActions returns.
    val baseActions = moreActions(cta, a, myOrder, isLeader, workoutVisible).let { actions ->
        if (a.status == "CANCELLED") actions.filterNot { it == MoreAction.SHARE } else actions
    }
    val actions =
        if (mySignupStatus == "CONFIRMED" && cta is DetailCta.Closed && MoreAction.CHAT !in baseActions) {
            // A confirmed signup on a closed activity still gets chat, placed first. The
            // membership check keeps it from appearing twice.
            listOf(MoreAction.CHAT) + baseActions
        } else {
            baseActions
        }

    return actions
}

// ---------- UI bits ----------

@Composable
private fun ToastOverlay(scope: BoxScope, text: String) {
    // align is only available inside BoxScope, so the caller's scope is entered to pin the toast
    // to the bottom centre of the parent Box. It is then lifted by xxxl spacing plus 80dp.
    Box(
        modifier = with(scope) { Modifier.align(Alignment.BottomCenter) }
            .padding(bottom = SbSpacingGenerated.xxxl + 80.dp),
        contentAlignment = Alignment.TopStart,
    ) {
        SbToast(text)
    }
}
