/*
 * Renders a coach review form with a five-star rating row, a text label for the chosen rating, a
 * multiline comment field, an optional error line and a submit button. Everything shown is read
 * from the view model's ui state. Taps and typing go back through setRating, setComment and
 * submit. When the state reports submitted, the screen calls onDone, the same callback the back
 * arrow uses.
 */
package com.rensavan.feature.coach.review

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
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState
import com.rensavan.design.SbColors
import com.rensavan.design.component.IconAction
import com.rensavan.design.component.SbButton
import com.rensavan.design.component.SbScreenScaffold
import com.rensavan.design.component.SbTextField
import com.rensavan.design.component.SbTopBar
import com.rensavan.design.generated.SbSpacingGenerated
import com.rensavan.design.generated.SbTypeGenerated
import org.koin.compose.viewmodel.koinViewModel

/**
 * 评价页：5 星评分 + 评论。提交成功后调用 onDone。
 */
@Composable
fun CoachReviewScreen(
    orderId: String,
    onDone: () -> Unit,
    viewModel: CoachReviewViewModel = koinViewModel(),
) {
    // collectAsState recomposes the screen on every new ui value, so the screen holds no state of
    // its own.
    val ui by viewModel.ui.collectAsState()
    // Keyed on submitted, the effect runs again only when that flag changes, so onDone fires once
    // when it turns true rather than on every recomposition; a false value does nothing.
    LaunchedEffect(ui.submitted) { if (ui.submitted) onDone() }

    SbScreenScaffold(
        topBar = {
            SbTopBar(
                title = "评价教练",
                action = IconAction(Icons.AutoMirrored.Filled.ArrowBack, onDone, "返回"),
            )
        },
        containerColor = SbColors.Neutral.background,
    ) { pad ->
        Column(
            modifier = Modifier
                .padding(pad)
                .fillMaxSize()
                .padding(SbSpacingGenerated.lg),
            verticalArrangement = Arrangement.spacedBy(SbSpacingGenerated.md),
        ) {
            Text("教练评分", style = SbTypeGenerated.titleMd, color = SbColors.Neutral.ink)
            // 5 星评分
            Row(
                horizontalArrangement = Arrangement.spacedBy(SbSpacingGenerated.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                (1..5).forEach { star ->
                    val filled = star <= ui.rating
                    // Star n is filled when n <= rating; for example, rating 3 fills stars 1 to 3
                    // and leaves 4 and 5 outlined. Tapping a star passes its own number to
                    // setRating, so the UI can only request ratings 1 to 5.
                    Icon(
                        imageVector = if (filled) Icons.Filled.Star else Icons.Outlined.StarOutline,
                        contentDescription = "$star 星",
                        tint = if (filled) SbColors.Brand.primary else SbColors.Neutral.ink3,
                        modifier = Modifier
                            .size(40.dp)
                            .clickable { viewModel.setRating(star) },
                    )
                }
            }
            // The label tracks the same rating as the stars; any value without its own branch,
            // such as 5, falls to the top label.
            Text(
                when (ui.rating) {
                    // Rating 0 is the unrated state, which also keeps the submit button disabled.
                    0 -> "点击星星打分"
                    1 -> "很不满意"
                    2 -> "不满意"
                    3 -> "一般"
                    4 -> "满意"
                    else -> "非常满意"
                },
                style = SbTypeGenerated.labelMd,
                color = SbColors.Neutral.ink3,
            )

            // The field shows ui.comment and sends each edit to setComment, so the text survives
            // only as long as the view model keeps it.
            SbTextField(
                value = ui.comment,
                onValueChange = viewModel::setComment,
                label = "评论（选填）",
                modifier = Modifier.fillMaxWidth(),
                singleLine = false,
                minLines = 3,
            )

            // The error line takes space only while error is non-null.
            ui.error?.let {
                Text(it, style = SbTypeGenerated.labelMd, color = SbColors.Semantic.danger)
            }
            // Enabled only once a star is chosen and no submit is running, which blocks unrated
            // reviews and repeat taps during a submit; the button shows its loading state
            // meanwhile.
            SbButton(
                text = "提交评价",
                onClick = { viewModel.submit() },
                enabled = !ui.submitting && ui.rating > 0,
                loading = ui.submitting,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}
