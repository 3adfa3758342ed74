/*
 * Draws the chat input's placeholder: a hint shown only while the text is empty, worded
 * differently when input is locked, followed by the field itself.
 */
package com.rensavan.feature.im.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

@Composable
internal fun ChatScreenInputPlaceholder(inputLocked: Boolean, input: MutableState<TextFieldValue>, inner: @Composable () -> Unit) {
    // Reads the live text, so the hint vanishes once anything is typed.
    if (input.value.text.isEmpty()) {
        Text(
            text = if (inputLocked) "等待对方先开口" else "说点什么…",
            color = SbColors.Neutral.ink3,
            style = SbTypeGenerated.bodyMd,
        )
    }
    // Called unconditionally, so the field stays drawn whether or not the hint shows.
    inner()
}

/** Input decoration for [ChatScreenContent]: the placeholder behind the typed text. */
internal fun chatInputDecoration(
    inputLocked: Boolean,
    input: MutableState<TextFieldValue>,
): @Composable (@Composable () -> Unit) -> Unit = { inner -> ChatScreenInputPlaceholder(inputLocked, input, inner) }
