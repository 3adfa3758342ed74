package com.rensavan.feature.activity.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbTypeGenerated

/**
 * Shows a placeholder while the input is empty, then the inner text field.
 */
@Composable
internal fun ActivityChatInputPlaceholder(input: MutableState<TextFieldValue>, inner: @Composable () -> Unit) {
  // Only the text is checked; selection changes never hide the placeholder.
  if (inputValue(input).text.isEmpty()) {
    val bodyMd = SbTypeGenerated.bodyMd
    Text("\u8bf4\u70b9\u4ec0\u4e48\u2026", color = SbColors.Neutral.ink3, style = bodyMd)
  }
  // inner is drawn in both cases, so the text field is always shown.
  inner()
}
