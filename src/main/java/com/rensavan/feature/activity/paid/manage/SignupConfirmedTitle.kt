package com.rensavan.feature.activity.paid.manage

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.rensavan.feature.activity.race.RaceSecTitle

private class SignupConfirmedTitle(
    private val ui: State<ManageUi>,
) : @Composable LazyItemScope.() -> Unit {
    /**
     * Reading ui.value during composition makes the count in the title recompose whenever the
     * confirmed list changes.
     */
    @Composable
    override fun invoke(scope: LazyItemScope) {
        RaceSecTitle("已确认 · ${ui.value.confirmed.size}", "按报名顺序")
    }
}
