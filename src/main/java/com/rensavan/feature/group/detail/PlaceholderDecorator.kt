/*
 * Used as a text field decoration: it composes a hint only while the input is empty, then always
 * calls inner so the field itself is composed.
 */
package com.rensavan.feature.group.detail

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.text.input.TextFieldValue

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

// Shows a hint behind the input field while it is empty.
private class PlaceholderDecorator(private val input: MutableState<TextFieldValue>, private val ui: State<GroupDetailUiState>) : @Composable (@Composable () -> Unit) -> Unit {
    @Composable
    override fun invoke(inner: @Composable () -> Unit) {
        // Reading input.value and ui.value here subscribes this composable to both states, so the
        // hint appears, hides or changes wording as they change.
        if (input.value.text.length == 0) {
            // A null currentTopicId picks the general prompt. Any non-null id picks the prompt for
            // posting under a topic.
            val text = if (ui.value.currentTopicId == null) "说点什么…" else "在话题下发言…"
            Text(
                text = text,
                color = SbColors.Neutral.ink3,
                style = SbTypeGenerated.bodyMd
            )
        }
        inner()
    }
}
