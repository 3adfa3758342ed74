/*
 * Renders a form for rating an activity from one to five stars with an optional comment. The form
 * is driven by the collected ui state of a view model built for this activity. Star taps, text
 * edits and the submit tap go to the view model, and the screen reacts to the resulting rating,
 * comment, error and submission flags. The screen is left through onDone, either from the top bar
 * or after submission.
 */
package com.rensavan.feature.activity.review

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.StarOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTextField
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Koin resolves the default model with activityId as its parameter, so the view model is tied to
 * this activity.
 */
@Composable
fun ActivityReviewScreen(activityId: String, onDone: () -> Unit, model: ActivityReviewViewModel = koinViewModel { parametersOf(activityId) }) {
    val ui by model.ui.collectAsState()
    // Keyed on submitted, this effect reruns on each change of the flag and calls onDone only when
    // it is true, so leaving follows a completed submit rather than the button tap.
    LaunchedEffect(ui.submitted) { if (ui.submitted) onDone() }
    SbScreenScaffold(topBar = { SbTopBar("评价本次组队", action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, onDone, "返回")) }, containerColor = SbColors.Neutral.background) { pad ->
        Column(Modifier.padding(pad).fillMaxSize().padding(SbSpacingGenerated.lg), verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md)) {
            Text("活动评分", style = SbTypeGenerated.titleMd, color = SbColors.Neutral.ink)
            // Star i is filled and tinted when i is at most the rating. With rating 3, stars 1–3
            // are filled and 4–5 are outlined, and tapping star i sets the rating to i.
            Row(horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm), verticalAlignment = Alignment.CenterVertically) {
                (1..5).forEach { i ->
                    Icon(
                        if (i <= ui.rating) Icons.Filled.Star else Icons.Outlined.StarOutline,
                        contentDescription = "$i 星",
                        tint = if (i <= ui.rating) SbColors.Brand.primary else SbColors.Neutral.ink3,
                        modifier = Modifier.size(40.dp).clickable { model.setRating(i) },
                    )
                }
            }
            // A rating of 0 shows the tap prompt, and any value above 4 falls to the else label.
            Text(
                when (ui.rating) { 0 -> "点击星星打分"; 1 -> "很不满意"; 2 -> "不满意"; 3 -> "一般"; 4 -> "满意"; else -> "非常满意" },
                style = SbTypeGenerated.labelMd,
                color = SbColors.Neutral.ink3,
            )
            SbTextField(ui.comment, model::setComment, Modifier.fillMaxWidth(), label = "评论（选填）", singleLine = false)
            // The error line is shown only while error is non-null.
            ui.error?.let { Text(it, style = SbTypeGenerated.labelMd, color = SbColors.Semantic.danger) }
            // The button is disabled while submitting, which blocks repeat submits.
            SbButton("提交评价", { model.submit() }, Modifier.fillMaxWidth(), enabled = !ui.submitting, loading = ui.submitting)
        }
    }
}
