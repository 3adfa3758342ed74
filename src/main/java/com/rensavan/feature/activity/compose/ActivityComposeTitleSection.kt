/*
 * Draws the title field's placeholder. Content reads the form through State, so the hint shows
 * only while the title is empty and updates as text changes. The inner field content always runs
 * afterwards.
 */
package com.rensavan.feature.activity.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

import com.rensavan.feature.activity.race.RaceColors
import com.rensavan.feature.activity.race.RaceLabel
import com.rensavan.feature.activity.race.RaceText

internal class ActivityComposeTitleSection(
    private val form: State<ComposeForm>
) {
    @Composable
    fun Content(inner: @Composable () -> Unit) {
        // Placeholder drawn under the text field while no title is entered
        if (form.value.title.isEmpty()) {
            RaceLabel(
                "给活动起个名字",
                color = RaceColors.placeholder,
                style = RaceText.heavy(22f, -0.02f)
            )
        }
        inner()
    }
}
