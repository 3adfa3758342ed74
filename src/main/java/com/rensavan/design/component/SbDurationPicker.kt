/*
 * Lets the user pick a duration in minutes, either from a fixed list of preset chips or by typing
 * a custom number. Each choice goes to the caller through onSelect. The caller owns the selected
 * value; the picker keeps only local UI state: whether the custom box is open and the text typed
 * into it. Both are rebuilt from selectedMinutes whenever that value changes. Preset taps close
 * the custom box. The custom chip opens it. Typing reports the parsed digits, or null when there
 * are none.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

// ── 快捷选项 ──

private val PRESET_OPTIONS = listOf(
    30 to "30分钟",
    45 to "45分钟",
    60 to "1小时",
    90 to "1.5小时",
    120 to "2小时",
)

// ── 组件 ──

/**
 * Sport Buddy 时长选择组件。
 *
 * Preset chips + 自定义输入。
 */
@Composable
fun SbDurationPicker(
    selectedMinutes: Int?,
    onSelect: (Int?) -> Unit,
    modifier: Modifier = Modifier,
) {
    // A value counts as custom only when it is non-null and matches no preset: 75 is custom, 60 is
    // not, and null is neither.
    val isCustom = selectedMinutes != null && PRESET_OPTIONS.none { it.first == selectedMinutes }
    // Keyed on selectedMinutes, so this local state is recreated from isCustom each time the
    // caller passes a different value, and local edits last only until then.
    var showCustom by remember(selectedMinutes) { mutableStateOf(isCustom) }
    var customText by remember(selectedMinutes) {
        // isCustom already implies selectedMinutes is non-null, so the text starts as that number;
        // 75 gives "75".
        mutableStateOf(if (isCustom) selectedMinutes!!.toString() else "")
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        // Preset chips
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
        ) {
            // A preset chip is never highlighted while the custom box is open. Tapping one closes
            // the box, clears the typed text and reports that preset's minutes.
            PRESET_OPTIONS.forEach { (minutes, label) ->
                SbChip(
                    label = label,
                    selected = !showCustom && selectedMinutes == minutes,
                    onClick = {
                        showCustom = false
                        customText = ""
                        onSelect(minutes)
                    },
                )
            }
            SbChip(
                label = "自定义",
                selected = showCustom,
                onClick = {
                    showCustom = true
                    if (!isCustom) {
                        // Opening custom input from a preset or from no selection clears the text
                        // and reports null so no preset stays selected. An existing custom value
                        // is kept as is.
                        customText = ""
                        onSelect(null)
                    }
                },
            )
        }

        // Custom input
        if (showCustom) {
            // BasicTextField draws no frame of its own, so this rounded, bordered box supplies the
            // input's outline and padding.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(SbRadiusGenerated.md))
                    .background(SbColors.Neutral.surface)
                    .border(1.dp, SbColors.Neutral.divider, RoundedCornerShape(SbRadiusGenerated.md))
                    .padding(horizontal = SbSpacingGenerated.md, vertical = SbSpacingGenerated.sm),
                contentAlignment = Alignment.TopStart,
            ) {
                // Non-digit characters are dropped before reporting: "1a5" becomes "15" and
                // reports 15. Empty text, or digits too large for Int, make toIntOrNull report
                // null.
                BasicTextField(
                    value = customText,
                    onValueChange = { v ->
                        val digits = v.filter { it.isDigit() }
                        customText = digits
                        onSelect(digits.toIntOrNull())
                    },
                    textStyle = SbTypeGenerated.bodyMd.copy(
                        color = SbColors.Neutral.ink,
                    ),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                    cursorBrush = SolidColor(SbColors.Brand.primary),
                    modifier = Modifier.fillMaxWidth(),
                    decorationBox = { inner ->
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs)) {
                            Text("⏱", style = SbTypeGenerated.bodyMd)
                            // The placeholder appears only while the text is empty, sitting
                            // between the icon and the empty field.
                            if (customText.isEmpty()) {
                                Text(
                                    text = "输入分钟数",
                                    style = SbTypeGenerated.bodyMd,
                                    color = SbColors.Neutral.ink3,
                                )
                            }
                            // inner() draws the editable text and cursor; the field shows no text
                            // unless the decoration box calls it.
                            inner()
                        }
                    },
                )
            }
        }
    }
}
