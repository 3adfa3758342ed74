/*
 * Renders the header above a candidate list: a large headline with how many candidates were found,
 * and under it a row of chips that echo the sport, skill level and target gender used to filter
 * them. It is an extension on LazyItemScope, so it is placed as an item inside a lazy list. The
 * count comes from the size of the loaded data, so the header belongs only after loading has
 * succeeded.
 */
package com.rensavan.feature.match.candidates

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.rensavan.design.SbColors
import com.rensavan.design.generated.SbRadiusGenerated
import com.rensavan.feature.activity.race.RaceText
import com.rensavan.feature.common.warm.WarmColors
import com.rensavan.feature.match.data.model.Candidate
import com.rensavan.feature.match.data.model.SkillLevel
import com.rensavan.feature.match.data.model.SportType
import com.rensavan.feature.match.data.model.TargetGender
import com.rensavan.feature.match.filter.targetGenderLabel
import com.rensavan.feature.match.ui.UiState

@Composable
internal fun LazyItemScope.CandidatesHeader(
    state: UiState<List<Candidate>>,
    sport: SportType,
    level: SkillLevel,
    target: TargetGender,
) {
    Column(
        modifier = Modifier.padding(start = 0.dp, top = 18.dp, end = 0.dp, bottom = 4.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Callers must render this header only when state is UiState.Success; any other state
        // makes this cast throw a ClassCastException.
        val count = (state as UiState.Success<List<Candidate>>).data.size
        Text(
            text = buildAnnotatedString {
                // With 3 candidates the headline reads "为你找到 3 位搭子", with only the "3" in the
                // primary colour and the rest in ink.
                append("为你找到 ")
                withStyle(SpanStyle(color = WarmColors.primary)) { append(count.toString()) }
                append(" 位搭子")
            },
            style = RaceText.heavy(size = 26f, letterEm = -0.02f, lh = 1.2f),
            color = SbColors.Neutral.ink,
        )
        // 命中过滤器 chip——告诉用户当前结果是按什么条件筛的
        Row(
            modifier = Modifier.padding(start = 0.dp, top = 10.dp, end = 0.dp, bottom = 0.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Chips appear in a fixed order (sport, level, target), each a pill with a tinted
            // background, spaced 6dp apart; the target text comes from targetGenderLabel rather
            // than a label property.
            listOf(sport.label, level.label, targetGenderLabel(target)).forEach { txt ->
                Text(
                    txt,
                    modifier = Modifier
                        .clip(RoundedCornerShape(SbRadiusGenerated.pill))
                        .background(WarmColors.tint)
                        .padding(horizontal = 10.dp, vertical = 3.dp),
                    color = WarmColors.primary,
                    fontSize = 11.5.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
