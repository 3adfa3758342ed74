/*
 * Builds a lazy-list item that lays out a promo activity's detail section in one padded column.
 * The title comes from the content model, and every other part comes from the DTO. Each optional
 * part appears only when its DTO field is non-null or its list is non-empty, so a DTO with nothing
 * set yields just the title.
 */
package com.rensavan.feature.promo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import com.rensavan.feature.promo.api.PlatformActivityContentDto
import com.rensavan.feature.promo.api.PromoContentModel

// Lazy list item with the activity's title, dates, reward, rules, steps and notes.
internal fun activityDetailsItem(
    activity: PromoContentModel.Activity,
    dto: PlatformActivityContentDto,
): @Composable LazyItemScope.() -> Unit = {
    Column(
        modifier = Modifier.padding(SbSpacingGenerated.lg),
        verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
    ) {
        Text(
            text = activity.title,
            color = SbColors.Neutral.ink,
            style = SbTypeGenerated.headlineMd,
        )
        // The highlight line is drawn in the brand color, and only when the DTO carries one.
        dto.highlight?.let { highlight ->
            Text(
                text = highlight,
                color = SbColors.Brand.primary,
                style = SbTypeGenerated.bodyLg,
            )
        }
        // The tinted box appears if either a start date or a reward exists. An end date on its own
        // shows nothing, because the end is only appended to a start.
        if (dto.startDate != null || dto.rewardText != null) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(SbRadiusGenerated.md))
                    .background(SbColors.Brand.primary.copy(alpha = 0.08f))
                    .padding(SbSpacingGenerated.md),
                verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.xs),
            ) {
                dto.startDate?.let { start ->
                    val end = dto.endDate?.let { " 至 $it" } ?: ""
                    Text(
                        text = "活动时间：$start$end",
                        color = SbColors.Neutral.ink,
                        style = SbTypeGenerated.bodyMd,
                    )
                }
                // The reward shares the tinted box with the dates, prefixed by its own label.
                dto.rewardText?.let { reward ->
                    Text(
                        text = "奖励：$reward",
                        color = SbColors.Neutral.ink,
                        style = SbTypeGenerated.bodyMd,
                    )
                }
            }
        }
        // An empty rules list skips both the header and the numbered lines.
        if (dto.rules.isNotEmpty()) {
            Text(
                text = "活动规则",
                modifier = Modifier.padding(top = SbSpacingGenerated.sm),
                color = SbColors.Neutral.ink,
                style = SbTypeGenerated.titleMd,
            )
            // Numbering uses index + 1, so three rules are labelled 1, 2 and 3.
            dto.rules.forEachIndexed { index, rule ->
                NumberedLine(index + 1, rule)
            }
        }
        // Steps follow the same pattern as rules, with their own header and numbering that
        // restarts at 1.
        if (dto.steps.isNotEmpty()) {
            Text(
                text = "参与步骤",
                modifier = Modifier.padding(top = SbSpacingGenerated.sm),
                color = SbColors.Neutral.ink,
                style = SbTypeGenerated.titleMd,
            )
            dto.steps.forEachIndexed { index, step ->
                NumberedLine(index + 1, step)
            }
        }
        // Notes always come last, with extra top padding and a muted color and style.
        dto.notes?.let { notes ->
            Text(
                text = notes,
                modifier = Modifier.padding(top = SbSpacingGenerated.md),
                color = SbColors.Neutral.ink3,
                style = SbTypeGenerated.labelMd,
            )
        }
    }
}
