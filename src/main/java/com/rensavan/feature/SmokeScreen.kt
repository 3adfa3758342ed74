/*
 * Renders a smoke-test screen wrapped in SbTheme: a title, a card showing how many times the +1
 * button was pressed, and that button. They sit in a padded full-size column with medium spacers
 * between them. The click count is Compose state, so each click updates the card text.
 */
package com.rensavan.feature

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import com.rensavan.design.SbColors
import com.rensavan.design.SbTheme
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbCard
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

/**
 * 冒烟屏——用 SbButton / SbCard / tokens 演示骨架跑通。
 */
@Composable
fun SmokeScreen() {
    SbTheme {
        // remember keeps the counter across recompositions, but it restarts at 0 when the screen
        // leaves composition and is not saved across activity recreation because rememberSaveable
        // is not used.
        var count by remember { mutableStateOf(0) }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(SbSpacingGenerated.lg),
        ) {
            // 标题
            Text(
                text = "KMP/CMP 骨架冒烟",
                style = SbTypeGenerated.headlineMd,
                color = SbColors.Brand.primary,
            )
            Spacer(Modifier.height(SbSpacingGenerated.md))
            // 内容卡
            SbCard(modifier = Modifier.fillMaxWidth()) {
                // Reading count here makes this text recompose on each change, so after three
                // clicks it shows 3.
                Text(
                    text = "点击次数:$count",
                    style = SbTypeGenerated.bodyLg,
                    color = SbColors.Neutral.ink,
                )
            }
            Spacer(Modifier.height(SbSpacingGenerated.md))
            // CTA
            SbButton(
                text = "+1",
                onClick = { count += 1 },
            )
        }
    }
}
