/*
 * Shows a placeholder prompt on the post text field: the hint is drawn while the text state is
 * empty, and the field content passed as p1 is then drawn in every case.
 */
package com.rensavan.feature.profile.records.compose

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.unit.sp

import com.rensavan.design.SbColors

@Suppress("NAME_SHADOWING")
internal class PostComposerContentWrapper(
    private val text: State<String>,
) {
    @Composable
    fun Content(
        p1: @Composable () -> Unit,
    ) {
                            // Reading text.value here makes the hint recompose whenever the text
                            // changes.
                            if (text.value.isEmpty()) {
                                Text(
                                    "分享你的运动瞬间…（自由图文，不必关联约局）",
                                    color = SbColors.Neutral.ink3,
                                    fontSize = 15.sp,
                                    lineHeight = 25.sp,
                                )
                            }
                            p1()
    }
}
