/*
 * Keeps two fixed composable lambdas as object fields, so each use shares one instance. The first
 * shows the emergency-contact row label in a RowScope, and the second shows a race check that is
 * always checked.
 */
package com.rensavan.feature.activity.signup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.rensavan.feature.activity.race.RaceCheck
import com.rensavan.feature.activity.race.RaceRowText

@Suppress("ktlint")
internal object ComposableSingletonsActivitySignupSheet {
    internal val `lambda-1614954998`: @Composable RowScope.() -> Unit = {
        RaceRowText(text = "添加紧急联系人")
    }
    internal val `lambda-1494645374`: @Composable () -> Unit = {
        RaceCheck(checked = true)
    }
}
