/*
 * Turns one hidden numeric text field into six drawn cells. The field keeps focus and keyboard
 * input while its text and cursor are transparent, and each cell draws the character at its index.
 * The caller owns value and any filtering, and the next empty cell is outlined in the brand
 * colour. Focus comes from the caller's requester when one is given, otherwise from one remembered
 * here.
 */
package com.rensavan.design.component

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

/** 验证码位数。 */
private const val CODE_LENGTH = 6

/**
 * 6 位验证码输入：一个隐藏的数字输入框画成 6 个格子，下一位待输入的格子描品牌色边。
 *
 * 输入原样交给 onChange，由调用方过滤与限长。externalFocus 供调用方在需要时（如验证码已发送）
 * 主动聚焦；autoFocus 为 true 时首次组合即聚焦。
 */
@Composable
fun SbCodeInput(
    value: String,
    onChange: (String) -> Unit,
    cellWidth: Dp = 44.dp,
    cellHeight: Dp = 52.dp,
    externalFocus: FocusRequester? = null,
    autoFocus: Boolean = true,
) {
    val focus = externalFocus ?: remember { FocusRequester() }
    if (autoFocus) {
        // Keyed on Unit, so focus is requested once when the input enters composition, not on each
        // recomposition.
        LaunchedEffect(Unit) { focus.requestFocus() }
    }
    // NumberPassword asks the soft keyboard for digits but does not stop other characters from
    // reaching onChange.
    BasicTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.focusRequester(focus),
        singleLine = true,
        textStyle = TextStyle(color = Color.Transparent),
        cursorBrush = SolidColor(Color.Transparent),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
        decorationBox = { inner ->
            Box {
                // The real text field stays in the tree for focus and input but draws nothing
                // visible; the cells render the digits.
                Box(modifier = Modifier.size(1.dp).clipToBounds()) { inner() }
                Row(horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm)) {
                    // There are always six cells, whatever the length of value.
                    repeat(CODE_LENGTH) { i ->
                        val shape = RoundedCornerShape(SbRadiusGenerated.sm)
                        // Highlights the cell at index value.length: with "123" the fourth cell is
                        // outlined, and with six or more characters no cell is highlighted.
                        val current = i == value.length
                        Box(
                            modifier = Modifier
                                .size(width = cellWidth, height = cellHeight)
                                .background(SbColors.Neutral.surface, shape)
                                .border(
                                    if (current) 1.5.dp else 1.dp,
                                    if (current) SbColors.Brand.primary else SbColors.Neutral.divider,
                                    shape,
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            // Indexes past the end of value draw an empty cell; characters beyond
                            // the sixth are never drawn.
                            Text(
                                text = value.getOrNull(i)?.toString() ?: "",
                                color = SbColors.Neutral.ink,
                                style = SbTypeGenerated.headlineLg,
                            )
                        }
                    }
                }
            }
        },
    )
}
