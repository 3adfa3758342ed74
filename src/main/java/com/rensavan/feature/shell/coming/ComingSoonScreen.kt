/*
 * Renders a full-screen placeholder: a rounded tile with a glyph, a headline, and then up to three
 * optional rows that appear only when their inputs allow. Each optional row brings its own spacer
 * inside its condition, so a missing row leaves no gap behind. All spacing, radius, color and type
 * values come from the design tokens.
 */
package com.rensavan.feature.shell.coming

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.style.TextAlign

import com.rensavan.design.SbColors
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbButtonVariant
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated

import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * Coming-soon screen. A blank [title] falls back to a default headline; an empty
 * [subtitle] is not shown. [targetEpochMillis] (epoch milliseconds), when present,
 * renders the expected launch year and month in the system time zone. [onSearch],
 * when present, adds a ghost button.
 */
@Composable
public fun ComingSoonScreen(
    title: String,
    subtitle: String,
    targetEpochMillis: Long? = null,
    onSearch: (() -> Unit)? = null,
) {
    // fillMaxSize with Arrangement.Center centers the whole stack vertically, and the xxl padding
    // keeps a long centered subtitle off the screen edges.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(SbSpacingGenerated.xxl),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Box(
            modifier = Modifier
                .size(88.dp)
                .clip(RoundedCornerShape(SbRadiusGenerated.lg))
                .background(SbColors.Functional.skeleton),
            contentAlignment = Alignment.Center,
        ) {
            // Construction glyph.
            Text(text = "🏗", style = SbTypeGenerated.headlineMd)
        }

        Spacer(Modifier.height(SbSpacingGenerated.lg))

        // ifBlank means a title of only spaces also gets the fixed headline, which is stricter
        // than the subtitle check below.
        Text(
            text = title.ifBlank { "正在筹备中" },
            style = SbTypeGenerated.titleMd,
            color = SbColors.Neutral.ink,
        )

        // This checks isNotEmpty, not isNotBlank, so a subtitle of only spaces still adds its
        // spacer and an empty-looking row.
        if (subtitle.isNotEmpty()) {
            Spacer(Modifier.height(SbSpacingGenerated.sm))
            Text(
                text = subtitle,
                style = SbTypeGenerated.bodyMd,
                color = SbColors.Neutral.ink2,
                textAlign = TextAlign.Center,
            )
        }

        // Expected launch year and month.
        if (targetEpochMillis != null) {
            // The year and month depend on the device zone. For example, midnight UTC on 1 March
            // shows as February in any zone west of UTC.
            val dt = Instant.fromEpochMilliseconds(targetEpochMillis)
                .toLocalDateTime(TimeZone.currentSystemDefault())
            Spacer(Modifier.height(SbSpacingGenerated.sm))
            // monthNumber runs from 1 to 12 and is printed without padding, so March appears as 3.
            Text(
                text = "预计 ${dt.year} 年 ${dt.monthNumber} 月上线",
                style = SbTypeGenerated.labelMd,
                color = SbColors.Neutral.ink3,
            )
        }

        // Optional call to action.
        if (onSearch != null) {
            Spacer(Modifier.height(SbSpacingGenerated.lg))
            // onSearch is passed through unchanged, so each tap calls the caller's lambda
            // directly.
            SbButton(
                text = "去找搭子",
                onClick = onSearch,
                variant = SbButtonVariant.Ghost,
            )
        }
    }
}
