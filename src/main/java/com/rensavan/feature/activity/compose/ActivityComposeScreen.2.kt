package com.rensavan.feature.activity.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceIcons
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText

private fun isFirstFlag(state: MutableState<Boolean>) = state.value
internal fun setFirstFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }
internal fun setSecondFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }
private fun isSecondFlag(state: MutableState<Boolean>) = state.value
private fun isThirdFlag(state: MutableState<Boolean>) = state.value
internal fun setThirdFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }
private fun isFourthFlag(state: MutableState<Boolean>) = state.value
internal fun setFourthFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }
private fun isFifthFlag(state: MutableState<Boolean>) = state.value
internal fun setFifthFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }
private fun isSixthFlag(state: MutableState<Boolean>) = state.value
private fun setSixthFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }
private fun isSeventhFlag(state: MutableState<Boolean>) = state.value
private fun setSeventhFlag(state: MutableState<Boolean>, v: Boolean) { state.value = v }

private fun textValue(state: MutableState<String>) = state.value

private fun counterValue(state: MutableState<Int>) = state.value
private fun setCounterValue(state: MutableState<Int>, v: Int) { state.value = v }

/**
 * The counter goes up on every call, so showing the same message twice in a row still changes one
 * of the two states, even when the text stays the same.
 */
private fun showToast(text: MutableState<String>, counter: MutableState<Int>, message: String) {
    updateText(text, message)
    setCounterValue(counter, counterValue(counter) + 1)
}

/**
 * Clears focus first, then runs the given action.
 */
internal fun afterBlur(focusManager: FocusManager, action: () -> Unit) {
    // Focus is cleared before the action runs, so the action never starts while a field still
    // holds focus.
    focusManager.clearFocus()
    action()
}

@Composable
private fun LockBar(nextIndex: Int?) {
    val t = lockBarText(nextIndex)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(RaceColors.ink)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The icon has a null contentDescription, so accessibility relies on the label beside it.
        // The 1dp top padding, with top alignment, nudges the 18dp icon down toward the label's
        // first line.
        Icon(
            imageVector = RaceIcons.lock,
            contentDescription = null,
            tint = RaceColors.coral,
            modifier = Modifier
                .padding(top = 1.dp)
                .size(18.dp),
        )
        RaceLabel(
            text = buildAnnotatedString {
                append(t.head)
                // An empty bold part adds no styled span. Head and tail are appended either way,
                // so an empty one adds no text.
                if (t.bold.isNotEmpty()) {
                    withStyle(SpanStyle(color = RaceColors.coral, fontWeight = FontWeight.Bold)) {
                        append(t.bold)
                    }
                }
                append(t.tail)
            },
            color = RaceColors.white,
            style = RaceText.sans(12.5f, lineHeight = 1.55f),
        )
    }
}
