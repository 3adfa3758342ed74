/*
 * A composable text input that wraps BasicTextField in a Column with an optional label above and
 * at most one message line below, drawing its own background, border, icons and placeholder inside
 * the decoration box. One remembered MutableInteractionSource reports focus, and the colors are
 * recomputed from that focus and from error on each recomposition. Edits pass through a length
 * filter before reaching the caller, and the field always renders the value the caller passes back
 * in.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbTypeGenerated

/**
 * Input de texto com raio `md`, padding 14×11, fonte `bodyLg`.
 * Estado padrão usa fundo `warmSurface` e foca com `surface` + borda primária.
 *
 * @param label       rótulo acima (`labelMd`, cor `ink2`).
 * @param placeholder exibido em `ink3` quando vazio.
 * @param error       mensagem abaixo em `danger`; ativa a borda de erro.
 * @param supportingText mensagem de apoio abaixo, exibida quando [error] é nulo.
 * @param leadingIcon ícone 16dp à esquerda.
 * @param trailingIcon ícone 16dp à direita.
 * @param maxLength   ignora entradas com mais de `maxLength` caracteres em vez de chamar [onValueChange].
 * @param minLines    número mínimo de linhas; padrão 1.
 */
@Composable
fun SbTextField(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    label: String? = null,
    placeholder: String? = null,
    error: String? = null,
    supportingText: String? = null,
    leadingIcon: ImageVector? = null,
    trailingIcon: ImageVector? = null,
    maxLength: Int? = null,
    singleLine: Boolean = true,
    minLines: Int = 1,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
) {
    // Remembered so the same instance survives recomposition, and it is handed to BasicTextField
    // below so the focus events it emits reach isFocused.
    val interactionSource = remember { MutableInteractionSource() }
    // A State read, so gaining or losing focus recomposes and re-evaluates bg and borderColor.
    val isFocused by interactionSource.collectIsFocusedAsState()

    val bg = if (isFocused) SbColors.Neutral.surface else SbColors.Neutral.warmSurface
    // Error is checked before focus, so a focused field with an error keeps the danger border;
    // null means no border modifier at all, so an unfocused valid field has no outline.
    val borderColor: Color? = when {
        error != null -> SbColors.Semantic.danger
        isFocused -> SbColors.Brand.primary
        else -> null
    }

    // Keyed on both inputs so a new callback or limit rebuilds the lambda instead of keeping stale
    // captured values. With maxLength 5 and value "abcd", typing "e" passes "abcde" (length 5),
    // while a later "abcdef" is dropped whole, so a paste that overshoots is not truncated but
    // ignored.
    val handleChange = remember(onValueChange, maxLength) {
        { newValue: String ->
            if (maxLength == null || newValue.length <= maxLength) {
                onValueChange(newValue)
            }
        }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // When label is null the Text and its 7dp bottom padding are skipped entirely.
        if (label != null) {
            Text(
                text = label,
                style = SbTypeGenerated.labelMd,
                color = SbColors.Neutral.ink2,
                modifier = Modifier.padding(start = 2.dp, bottom = 7.dp),
            )
        }

        // The caller's modifier sits on the Column, so the field itself just fills the Column's
        // width.
        BasicTextField(
            value = value,
            onValueChange = handleChange,
            modifier = Modifier.fillMaxWidth(),
            singleLine = singleLine,
            minLines = minLines,
            textStyle = SbTypeGenerated.bodyLg.copy(color = SbColors.Neutral.ink),
            keyboardOptions = keyboardOptions,
            interactionSource = interactionSource,
            cursorBrush = SolidColor(SbColors.Brand.primary),
            decorationBox = { inner ->
                val borderModifier = when {
                    // Uses the same md radius as the background so the outline follows the rounded
                    // fill; it is chained after background and before padding, so both cover the
                    // full box while content is inset.
                    borderColor != null -> Modifier.border(1.5.dp, borderColor, RoundedCornerShape(SbRadiusGenerated.md))
                    else -> Modifier
                }
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(min = 44.dp)
                        .background(bg, RoundedCornerShape(SbRadiusGenerated.md))
                        .then(borderModifier)
                        .padding(horizontal = 14.dp, vertical = 11.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = if (singleLine) Alignment.CenterVertically else Alignment.Top,
                ) {
                    // Icons have a null contentDescription, so accessibility services treat them
                    // as decorative.
                    if (leadingIcon != null) {
                        Icon(
                            imageVector = leadingIcon,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = SbColors.Neutral.ink3,
                        )
                        // The gap exists only alongside the icon, so a field without icons has no
                        // leading space.
                        Spacer(Modifier.width(9.dp))
                    }
                    // weight(1f) gives the text area all width left after the icons, keeping the
                    // trailing icon at the right edge.
                    Box(
                        modifier = Modifier.weight(1f),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // Shown only while value is empty, whatever the focus; declared before
                        // inner so the typed text and cursor draw over it.
                        if (value.isEmpty() && placeholder != null) {
                            Text(
                                text = placeholder,
                                style = SbTypeGenerated.bodyLg,
                                color = SbColors.Neutral.ink3,
                            )
                        }
                        // The editable text and cursor come only from this call; a decoration box
                        // that skipped it would show no input.
                        inner()
                    }
                    if (trailingIcon != null) {
                        Spacer(Modifier.width(9.dp))
                        Icon(
                            imageVector = trailingIcon,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = SbColors.Neutral.ink3,
                        )
                    }
                }
            },
        )

        // The Elvis operator makes error win, so error "X" with supportingText "Y" shows only "X";
        // with both null no Text or 4dp gap is added.
        val bottomText = error ?: supportingText
        if (bottomText != null) {
            Text(
                text = bottomText,
                style = SbTypeGenerated.labelSm,
                color = if (error != null) SbColors.Semantic.danger else SbColors.Neutral.ink3,
                modifier = Modifier.padding(start = 12.dp, top = 4.dp),
            )
        }
    }
}
